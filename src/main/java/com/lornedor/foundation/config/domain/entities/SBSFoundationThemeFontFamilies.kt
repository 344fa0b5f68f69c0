/*
 * Holds two required String values, primary and secondary, which compare by value as a data class.
 */
package com.lornedor.foundation.config.domain.entities

data class SBSFoundationThemeFontFamilies(
    val primary: String,
    val secondary: String,
)
