/*
 * Describes one header menu action read from JSON, with optional mappings attached.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * isCustomMenuAction classifies the action from type, value and the first mapping.
 */
data class SBSMenuAction(
    @SerializedName("type")
    val type: String,
    @SerializedName("value")
    val value: String,
    @SerializedName("identifier")
    val identifier: String,
    @SerializedName("mappings")
    var mappings: List<SBSMapping>? = null
) : Serializable
