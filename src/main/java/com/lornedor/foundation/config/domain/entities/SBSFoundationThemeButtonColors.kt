package com.lornedor.foundation.config.domain.entities

/**
 * Every value, radii included, is a raw String that nothing here validates.
 */
data class SBSFoundationThemeButtonColors(
    val primaryStart: String,
    val primaryEnd: String,
    val primaryBorder: String,
    val primaryBorderRadius: String,
    val primaryText: String,
    val secondary: String,
    val secondaryBorder: String,
    val secondaryText: String,
    val secondaryBorderRadius: String,
)
