/*
 * Maps one row detail's JSON to optional start and end accessories and an inset flag, and unlike
 * RowDetailListProps it is not Serializable.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

data class RowDetailProps(
    @SerializedName("startAccessories") val startAccessories: StartAccessories?,
    @SerializedName("endAccessories") val endAccessories: EndAccessories?,
    @SerializedName("inset") val inset: Boolean?
)
