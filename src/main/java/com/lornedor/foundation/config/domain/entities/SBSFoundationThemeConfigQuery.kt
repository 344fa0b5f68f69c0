/*
 * Holds one required packageName; as a plain class, equality is by identity, not by value.
 */
package com.lornedor.foundation.config.domain.entities

class SBSFoundationThemeConfigQuery(
    val packageName: String,
)
