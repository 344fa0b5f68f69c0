/*
 * Holds an optional top text, image string and toggle flag read by Gson; any missing JSON key
 * stays null.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class EndAccessories(
    @SerializedName("topText") val topText: TextProps?,
    @SerializedName("image") val image: String?,
    @SerializedName("toggle") val toggle: Boolean?,
)
