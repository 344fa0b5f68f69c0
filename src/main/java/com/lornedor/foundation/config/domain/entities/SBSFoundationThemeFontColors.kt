/*
 * Holds six required, unchecked String values, which compare by value because this is a data
 * class.
 */
package com.lornedor.foundation.config.domain.entities

data class SBSFoundationThemeFontColors(
    val primary: String,
    val secondary: String,
    val tertiary: String,
    val accent: String,
    val highlight: String,
    val link: String,
)
