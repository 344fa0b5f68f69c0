/*
 * Groups the optional accessory blocks of a large row with its inset flag, all read from JSON
 * keys.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * buttonText holds a whole RowLargeButtonProps read from "bottomButtonAccessories", not plain
 * text. inset is the only non-nullable property.
 */
data class RowLargeProps(
    @SerializedName("headerTextAccessories")
    val headerTextAccessories: HeaderTextAccessories?,
    @SerializedName("headerAccessories")
    val headerAccessories: TextAccessoryProps?,
    @SerializedName("textAccessories")
    val textAccessories: TextAccessories?,
    @SerializedName("infoPanelAccessories")
    val infoPanelAccessories: InformationPanelProps?,
    @SerializedName("bottomButtonAccessories")
    val buttonText: RowLargeButtonProps?,
    @SerializedName("inset")
    val inset: Boolean
)
