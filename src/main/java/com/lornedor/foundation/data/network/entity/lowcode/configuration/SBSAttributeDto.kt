package com.lornedor.foundation.data.network.entity.lowcode.configuration

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A named attribute of an entity as low-code screens show and edit it: the API key it is sent
 * under, the localization key of its label, its value and its type.
 */
data class SBSAttributeDto(
    @SerializedName("identifier")
    val identifier: String? = null,
    @SerializedName("label")
    val label: String? = null,
    @SerializedName("value")
    val value: String? = null,
    @SerializedName("type")
    val type: String? = null
) : Serializable
