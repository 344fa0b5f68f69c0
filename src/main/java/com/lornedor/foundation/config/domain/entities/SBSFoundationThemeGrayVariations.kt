package com.lornedor.foundation.config.domain.entities

/**
 * Five shades from light to darkest, all required, unchecked String values.
 */
data class SBSFoundationThemeGrayVariations(
    val light: String,
    val base: String,
    val medium: String,
    val dark: String,
    val darkest: String,
)
