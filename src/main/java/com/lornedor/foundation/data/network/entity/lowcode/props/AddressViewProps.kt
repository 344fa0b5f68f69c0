/*
 * Holds the props of an address field decoded by Gson, with each property bound by @SerializedName
 * to its JSON key, so Kotlin names can change without changing the wire format.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * The JSON keys mix snake_case with camelCase (subTitle), so each annotation must match that exact
 * spelling.
 */
data class AddressViewProps(
    @SerializedName("attribute")
    val attribute: String,
    @SerializedName("left_image")
    val leftImage: String,
    @SerializedName("placeholder")
    val placeholder: String,
    @SerializedName("right_image")
    val rightImage: String,
    @SerializedName("tappable")
    val tappable: Boolean,
    @SerializedName("title")
    val title: String,
    @SerializedName("subTitle")
    val subTitle: String,
    @SerializedName("type")
    val type: String,
    @SerializedName("info_text")
    val infoText: String,
    @SerializedName("info_icon")
    val infoIcon: String,
    @SerializedName("search_placeholder")
    val searchPlaceholder: String
)
