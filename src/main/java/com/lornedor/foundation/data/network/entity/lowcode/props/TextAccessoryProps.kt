/*
 * Optional typography and color strings that Gson reads from JSON.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Both parameters default to null, so Kotlin generates a no-argument constructor and keys absent
 * from the JSON stay null.
 */
data class TextAccessoryProps(
    @SerializedName("typography")
    val typography: String? = null,

    @SerializedName("color")
    val color: String? = null
)
