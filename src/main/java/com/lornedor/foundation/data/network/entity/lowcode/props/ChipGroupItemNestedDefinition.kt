/*
 * Pairs a chip item's type and identifier with props kept as raw JSON, left unparsed at this
 * stage.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class ChipGroupItemNestedDefinition(
    @SerializedName("type") var type: String,
    @SerializedName("identifier") var identifier: String,
    @SerializedName("props") var props: JsonElement
)
