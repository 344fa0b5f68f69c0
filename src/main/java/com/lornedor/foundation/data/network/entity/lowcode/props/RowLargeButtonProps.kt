/*
 * Describes the bottom button of a large row, bound from JSON by Gson.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * All five properties are non-nullable. isWide is read from the "is_wide" key.
 */
data class RowLargeButtonProps(
    @SerializedName("variant")
    val variant: String,
    @SerializedName("text")
    val text: String,
    @SerializedName("action")
    val action: String,
    @SerializedName("is_wide")
    val isWide: Boolean,
    @SerializedName("size")
    val size: String,
): Serializable
