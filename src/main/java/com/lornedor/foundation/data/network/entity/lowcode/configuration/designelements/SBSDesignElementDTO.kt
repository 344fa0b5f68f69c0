/*
 * Carries one design element read from JSON by Gson; its props stay a raw JsonElement, so any JSON
 * shape is accepted there.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.JsonElement
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Only type is required; identifier is nullable, and mappings and screenIdentifier are var, so
 * they can be changed after parsing.
 */
data class SBSDesignElementDTO(
    @SerializedName("type")
    val type: String,
    @SerializedName("identifier")
    val identifier: String?,
    @SerializedName("title")
    val title: String? = null,
    @SerializedName("props")
    val props: JsonElement? = null,
    @SerializedName("mappings")
    var mappings: List<SBSMapping>? = null,
    @SerializedName("screenIdentifier")
    var screenIdentifier: String? = null
) : Serializable
