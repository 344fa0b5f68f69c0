/*
 * Top of the typography tree: two SBSFontStyle entries for heading and body text plus one
 * SBSFontSize scale.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

data class SBSTypography(
    val heading: SBSFontStyle,
    val body: SBSFontStyle,
    val size: SBSFontSize
)
