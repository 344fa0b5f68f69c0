/*
 * Holds the Gson-mapped settings for an option list: a non-null attribute and item template, plus
 * an optional label and an optional list of string options.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import java.util.ArrayList

data class OptionListProps(
    @SerializedName("label") val label: String?,
    @SerializedName("attribute") val attribute: String,
    @SerializedName("optional") val optional: Boolean,
    @SerializedName("item_template") val itemTemplate: OptionListItemTemplate,
    @SerializedName("options") val options: ArrayList<String>?,
)
