package com.lornedor.foundation.config.domain.entities

/**
 * darkAppLogo alone may be null; the others are always set.
 */
data class SBSFoundationThemeImages(
    val lightAppLogo: String,
    val lightAppLogoFullWidthImage: String,
    val darkAppLogo: String?,
    val darkAppLogoFullWidthImage: String,
    val background: String,
    val favicon: String,
)
