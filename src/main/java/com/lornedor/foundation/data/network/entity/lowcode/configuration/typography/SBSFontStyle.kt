package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

/**
 * Both fields are private, so outside code cannot read them.
 */
data class SBSFontStyle(
    private val typeface: String,
    private val color: String
)
