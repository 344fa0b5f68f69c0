package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

import java.util.ArrayList

/**
 * Low code dropdown data class.
 *
 * @property identifier Dropdown identifier.
 * @property attribute Field attribute identifier.
 * @property defaultErrorText A default error text.
 * @property disabled Boolean value with information whether dropdown is disabled.
 * @property label Field label.
 * @property optional Boolean value with information whether dropdown is optional.
 * @property placeholder Optional text placeholder.
 * @property options Array of dropdown options.
 * @property defaultLabel Optional default label.
 */
@Deprecated("Replaced by SingleSelectProps")
data class DropdownProps(
    @SerializedName("identifier") val identifier: String,
    @SerializedName("attribute") val attribute: String,
    @SerializedName("default_error_text") val defaultErrorText: String?,
    @SerializedName("disabled") val disabled: Boolean,
    @SerializedName("label") val label: String,
    @SerializedName("optional") val optional: Boolean,
    @SerializedName("placeholder") val placeholder: String?,
    @SerializedName("type") val type: String,
    @SerializedName("options") val options: ArrayList<String>,
    @SerializedName("default_label") val defaultLabel: String?
)
