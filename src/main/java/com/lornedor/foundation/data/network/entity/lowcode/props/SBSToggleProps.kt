/*
 * Gson model for a toggle element's properties; only label is non-nullable, while hint, attribute
 * and defaultLabel may be absent.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class SBSToggleProps(
    @SerializedName("hint")
    val hint: String?,
    @SerializedName("label")
    val label: String,
    @SerializedName("attribute")
    val attribute: String?,
    @SerializedName("default_label")
    val defaultLabel: String?
)
