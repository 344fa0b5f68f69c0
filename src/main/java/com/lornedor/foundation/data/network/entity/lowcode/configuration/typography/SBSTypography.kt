package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

/**
 * Nested objects are parsed into the font style and size types.
 */
data class SBSTypography(
    private val heading: SBSFontStyle,
    private val body: SBSFontStyle,
    private val size: SBSFontSize
)
