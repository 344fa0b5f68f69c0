/*
 * Defines one text level by its rem size, its line height and whether it is bold.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.typography

data class SBSScaleType(
    val rem: Int,
    val lineHeight: Int,
    val bold: Boolean
)
