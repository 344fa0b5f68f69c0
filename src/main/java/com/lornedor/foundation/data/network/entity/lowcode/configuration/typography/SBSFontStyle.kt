/*
 * Gives a typeface and a colour as raw strings; heading and body text each use one.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

data class SBSFontStyle(
    val typeface: String,
    val color: String
)
