/*
 * Describes one navigation menu entry read by Gson; children holds entries of this same class, so
 * menus form a tree.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Some property names differ from their JSON keys: subTitle reads subtitle, headerVariant reads
 * variant, and snake_case keys such as navigation_type map to camelCase names; title,
 * navigationType and actionType have no defaults.
 */
data class SBSNavigationElementDTO(
    @SerializedName("title")
    val title: String,
    @SerializedName("subtitle")
    val subTitle: String? = null,
    @SerializedName("identifier")
    val identifier: String? = null,
    @SerializedName("navigation_type")
    val navigationType: String,
    @SerializedName("reference")
    val reference: String? = null,
    @SerializedName("action_type")
    val actionType: String,
    @SerializedName("icon")
    val icon: String? = null,
    @SerializedName("variant")
    val headerVariant: String? = null,
    @SerializedName("children")
    val children: List<SBSNavigationElementDTO>? = null,
    @SerializedName("leftImageURL")
    val leftImageURL: String? = null
): Serializable
