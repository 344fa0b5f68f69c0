/*
 * Pairs each account sort option with its wire string, here created_at.
 */
package com.lornedor.banking.core.banking.accounts.api

enum class AccountSortType(val value: String) {
    CREATED_AT("created_at")
}
