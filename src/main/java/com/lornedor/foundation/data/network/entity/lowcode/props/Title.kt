/*
 * Optional color and typography strings for a title, both defaulting to null.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class Title (
    @SerializedName("color")
    val color: String? = null,

    @SerializedName("typography")
    val typography: String? = null
)
