/*
 * Describes a date picker field parsed by Gson; missing past_date or future_date keys read as
 * null, not false.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Only label is a var, so it alone can change after parsing; absent non-null String keys still
 * come through as null, since Gson skips the constructor.
 */
data class DatePickerProps(
    @SerializedName("attribute") val attribute: String,
    @SerializedName("default_error_text") val defaultErrorText: String,
    @SerializedName("disabled") val disabled: Boolean,
    @SerializedName("hint") val hint: String,
    @SerializedName("inline") val inline: Boolean,

    @SerializedName("label") var label: String,
    @SerializedName("optional") val optional: Boolean,
    @SerializedName("past_date") val pastDate: Boolean?,
    @SerializedName("future_date") val futureDate: Boolean?,
    @SerializedName("placeholder") val placeholder: String?,
    @SerializedName("should_focus") val shouldFocus: Boolean,
    @SerializedName("type") val type: String,
    @SerializedName("left_image") val leftImage: String?,
    @SerializedName("right_image") val rightImage: String?,
    @SerializedName("reset_image") val resetImage: String?
)
