/*
 * Pairs a row item template with a nested search input definition whose props stay as raw JSON.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class SearchRowDetailListProps(
    @SerializedName("item_template")
    val itemTemplate: RowDetailItemTemplate,
    @SerializedName("search_input")
    val searchInput: SearchInputNestedDefinition
) : Serializable
