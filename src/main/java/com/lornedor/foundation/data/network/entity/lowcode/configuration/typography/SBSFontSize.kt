/*
 * Pairs a base font size and line height with a scale for each heading level and the subtitle;
 * with no annotations, Gson uses the property names as JSON keys.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

data class SBSFontSize(
    val fontSize: Int,
    val lineHeight: Int,
    val h1: SBSScaleType,
    val h2: SBSScaleType,
    val h3: SBSScaleType,
    val h4: SBSScaleType,
    val subtitle: SBSScaleType
)
