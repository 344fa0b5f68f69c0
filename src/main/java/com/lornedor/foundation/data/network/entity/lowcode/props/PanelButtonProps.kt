/*
 * Carries a panel button's text, icon and action as non-null strings, and is Serializable since
 * all three are Strings.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class PanelButtonProps(
    @SerializedName("text") val text: String,
    @SerializedName("icon") val icon: String,
    @SerializedName("action") val action: String
) : Serializable
