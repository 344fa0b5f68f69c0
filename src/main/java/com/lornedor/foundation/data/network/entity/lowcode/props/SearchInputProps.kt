/*
 * Gson model for a search input element; placeholder and searchAction are non-nullable, while the
 * button text, focus flag and three image fields are optional.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class SearchInputProps(
    @SerializedName("placeholder")
    val placeholder: String,
    @SerializedName("button_text")
    val buttonText: String?,
    @SerializedName("should_focus")
    val shouldFocus: Boolean?,
    @SerializedName("left_image")
    val leftImage: String?,
    @SerializedName("right_image")
    val rightImage: String?,
    @SerializedName("image_button_icon")
    val imageButtonIcon: String?,
    @SerializedName("search_action")
    val searchAction: String
)
