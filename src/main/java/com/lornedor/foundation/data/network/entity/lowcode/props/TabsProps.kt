/*
 * Tabs element props with one nullable flag, hide_if_single_tab, so a missing value stays distinct
 * from false.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName

import java.io.Serializable

data class TabsProps(
    @SerializedName("hide_if_single_tab")
    val hideIfSingleTab: Boolean?
) : Serializable
