/*
 * Carries one chip's text, action and styling from JSON, with rightIcon read from the key
 * rightImage; the nullable isSelected and changeState stay null when their keys are absent.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class ChipGroupItemProps(
    @SerializedName("text") var text: String,
    @SerializedName("action") var action: String,
    @SerializedName("rightImage") var rightIcon: String?,
    @SerializedName("iconColor") var iconColor: String?,
    @SerializedName("typography") var typography: String?,
    @SerializedName("isSelected") var isSelected: Boolean?,
    @SerializedName("changeState") var changeState: Boolean?
)
