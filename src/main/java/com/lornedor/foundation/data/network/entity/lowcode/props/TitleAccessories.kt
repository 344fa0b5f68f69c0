/*
 * Gson model pairing a title, which defaults to a new Title, with an optional icon string.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class TitleAccessories(
    @SerializedName("title")
    val title: Title? = Title(),

    @SerializedName("icon")
    val icon: String? = null
)
