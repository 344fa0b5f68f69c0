/*
 * Mirrors Row1 field for field: three optional strings for typography, alignment and color, each
 * null unless given.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class Row2(
    @SerializedName("typography")
    val typography: String? = null,
    @SerializedName("alignment")
    val alignment: String? = null,
    @SerializedName("color")
    val color: String? = null
)
