/*
 * Holds a nested definition's props as a raw Gson JsonElement and does not decode them.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName

data class SearchInputNestedDefinition(
    @SerializedName("props")
    val props: JsonElement
)
