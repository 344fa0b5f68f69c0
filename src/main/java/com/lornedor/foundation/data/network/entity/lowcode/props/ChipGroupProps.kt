package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

/**
 * A chip group: its chips, each a nested element definition whose props stay raw until the chip is
 * built.
 */
data class ChipGroupProps(
    @SerializedName("items") val items: List<ChipGroupItemNestedDefinition> = emptyList()
)
