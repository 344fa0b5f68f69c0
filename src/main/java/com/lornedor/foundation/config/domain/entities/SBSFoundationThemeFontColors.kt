package com.lornedor.foundation.config.domain.entities

/**
 * Six font colours, all non-null Strings; none is checked for colour format here.
 */
data class SBSFoundationThemeFontColors(
    val success: String,
    val danger: String,
    val info: String,
    val warning: String,
    val light: String,
    val dark: String,
)
