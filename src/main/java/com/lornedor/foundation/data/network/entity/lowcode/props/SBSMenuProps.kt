/*
 * Holds a menu's low-code configuration as Gson reads it: an optional item template, a list of
 * navigation elements, a title, the attribute key and a bullet flag.
 */
package com.lornedor.foundation.data.network.entity.lowcode.props

import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO

/**
 * Only attribute is non-null in Kotlin. An absent list or flag reads as null, so callers choose
 * the default.
 */
data class SBSMenuProps(
    @SerializedName("item_template")
    val itemTemplate: SBSMenuItemTemplate?,
    @SerializedName("item_list")
    val sbsNavigationElementDTOs: List<SBSNavigationElementDTO>?,
    @SerializedName("title")
    val title: String?,
    @SerializedName("attribute")
    val attribute: String,
    @SerializedName("show_description_with_bullet")
    val showDescriptionWithBullet: Boolean?,
)
