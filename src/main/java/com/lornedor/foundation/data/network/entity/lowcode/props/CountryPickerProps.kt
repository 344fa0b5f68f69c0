/*
 * Describes a country picker field parsed by Gson from snake_case JSON keys; placeholder is its
 * only nullable property.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * There is no no-arg constructor, so Gson builds this object without running one: a missing key
 * leaves a non-null String as null and a Boolean as false, and Kotlin's types give no warning of
 * this.
 */
data class CountryPickerProps(
    @SerializedName("attribute") var attribute: String,
    @SerializedName("default_error_text") var defaultErrorText: String,
    @SerializedName("detect_action_enabled") var detectActionEnabled: Boolean,
    @SerializedName("disabled") var disabled: Boolean,
    @SerializedName("hint") var hint: String,
    @SerializedName("inline") var inline: Boolean,
    @SerializedName("label") var label: String,
    @SerializedName("left_image") var leftImage: String,
    @SerializedName("optional") var optional: Boolean,
    @SerializedName("placeholder") var placeholder: String?,
    @SerializedName("right_image") var rightImage: String,
    @SerializedName("should_focus") var shouldFocus: Boolean,
    @SerializedName("type") var type: String
)
