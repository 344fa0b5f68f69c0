/*
 * Holds the style options for a line of text in a large row.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Every parameter defaults to null, so RowLargeTextAccessories() sets no style. maxLines reads
 * "max_line".
 */
data class RowLargeTextAccessories(
    @SerializedName("color")
    val color: String? = null,
    @SerializedName("typography")
    val typography: String? = null,
    @SerializedName("max_line")
    val maxLines: Int? = null,
)
