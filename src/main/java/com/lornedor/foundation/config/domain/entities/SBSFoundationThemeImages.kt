package com.lornedor.foundation.config.domain.entities

/**
 * darkLogo alone may be null; darkFullWidthLogo and the others are always set.
 */
data class SBSFoundationThemeImages(
    val lightLogo: String,
    val lightFullWidthLogo: String,
    val darkLogo: String?,
    val darkFullWidthLogo: String,
    val background: String,
    val favicon: String,
)
