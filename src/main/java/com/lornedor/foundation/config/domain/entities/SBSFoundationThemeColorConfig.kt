/*
 * Groups five String values with the font, button and gray groups; every field is required and
 * instances compare by value.
 */
package com.lornedor.foundation.config.domain.entities

data class SBSFoundationThemeColorConfig(
    val primary: String,
    val secondary: String,
    val tertiary: String,
    val background: String,
    val light: String,
    val font: SBSFoundationThemeFontColors,
    val button: SBSFoundationThemeButtonColors,
    val gray: SBSFoundationThemeGrayVariations,
)
