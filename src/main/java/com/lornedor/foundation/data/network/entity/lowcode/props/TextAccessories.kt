/*
 * Groups four optional text entries that Gson reads from the JSON keys given in the annotations.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * Property metaText is filled from the key metaDataText, not from metaText.
 */
data class TextAccessories (
    @SerializedName("titleText")
    val titleText: RowLargeTextAccessories?,

    @SerializedName("subtitleText")
    val subtitleText: RowLargeTextAccessories?,

    @SerializedName("bottomText")
    val bottomText: RowLargeTextAccessories?,

    @SerializedName("metaDataText")
    val metaText: RowLargeTextAccessories?
)
