/*
 * Button set for a sticky footer, in which topButton is required while the checkbox text and
 * bottomButton may be null.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class StickyButtonAttributes(
    @SerializedName("checkboxText")
    val checkboxText: String?,
    @SerializedName("topButton")
    val topButton: ButtonProps,
    @SerializedName("bottomButton")
    val bottomButton: ButtonProps?
)
