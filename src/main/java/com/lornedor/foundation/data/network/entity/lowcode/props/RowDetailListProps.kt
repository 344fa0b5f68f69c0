/*
 * Maps a row detail list's JSON to an optional header title, an optional header accessories row
 * and one non-null item template shared by the items.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import java.io.Serializable

/**
 * The JSON key headerAccessories is read into headerTemplate.
 */
data class RowDetailListProps(
    @SerializedName("header_title") val headerTitle: String?,
    @SerializedName("headerAccessories") val headerTemplate: TemplateRow?,
    @SerializedName("item_template") val itemTemplate: RowDetailItemTemplate
) : Serializable
