/*
 * Holds a required packageName and locale; as a plain class, equality is by identity, not by
 * value.
 */
package com.lornedor.foundation.config.domain.entities

class SBSFoundationLanguageConfigQuery(
    val packageName: String,
    val locale: String,
)
