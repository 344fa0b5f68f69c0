/*
 * Ties colors, font families and images into one value-compared theme; none of the three may be
 * null.
 */
package com.lornedor.foundation.config.domain.entities

data class SBSFoundationThemeConfig(
    val colors: SBSFoundationThemeColorConfig,
    val fontFamilies: SBSFoundationThemeFontFamilies,
    val images: SBSFoundationThemeImages,
)
