/*
 * Text content with an optional color and typography, all read from JSON as strings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class TextProps(
        @SerializedName("text")
        val text: String,
        @SerializedName("color")
        val color: String?,
        @SerializedName("typography")
        val typography: String?
)
