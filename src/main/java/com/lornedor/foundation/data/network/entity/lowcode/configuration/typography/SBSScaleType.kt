package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

/**
 * JSON keys are the property names, so renaming a property breaks parsing.
 */
data class SBSScaleType(
    private val rem: Int,
    private val lineHeight: Int,
    private val bold: Boolean
)
