package com.lornedor.foundation.config.domain.entities

/**
 * A border plus four numbered shades, all required, unchecked String values.
 */
data class SBSFoundationThemeGrayVariations(
    val border: String,
    val shadeGray1: String,
    val shadeGray2: String,
    val shadeGray3: String,
    val shadeGray4: String,
)
