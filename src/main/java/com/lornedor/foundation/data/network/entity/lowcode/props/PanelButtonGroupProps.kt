/*
 * Maps a panel button group's JSON to a list of design-element items and a column count that may
 * be null.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO

data class PanelButtonGroupProps(
    @SerializedName("items") val items: List<SBSDesignElementDTO>,
    @SerializedName("columns") val columns: Int?
)
