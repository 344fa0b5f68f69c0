/*
 * Carries a checkbox's settings as parsed by Gson from the JSON keys in each SerializedName, with
 * errorText read from default_error_text and hintText from bottom_hint.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class CheckBoxProps(
    @SerializedName("hint") var hint: String,
    @SerializedName("label") var label: String,
    @SerializedName("position") var position: String,
    @SerializedName("tag") var tag: String?,
    @SerializedName("default_error_text") var errorText: String?,
    @SerializedName("bottom_hint") var hintText: String?,
    @SerializedName("is_required") var isRequired: Boolean,
    @SerializedName("max_hint_length") var maxHintLength: Int
)
