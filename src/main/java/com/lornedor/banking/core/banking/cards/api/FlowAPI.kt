/*
 * Pairs each card flow with a fixed text value exposed as status.
 */
package com.lornedor.banking.core.banking.cards.api

enum class FlowAPI(val status: String)
{
    CANCEL("CANCELLED"),
    LOCK("LOCKED"),
    UNLOCK("ACTIVE"),
    SECRETS("secrets"),
    SHOWPIN("showpin"),
    BLOCK("BLOCKED"),
    LIMITS("limits")
}
