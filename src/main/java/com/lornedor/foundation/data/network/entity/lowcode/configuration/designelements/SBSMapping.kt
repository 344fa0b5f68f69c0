/*
 * Groups typed KeyValue fields under an optional mapping type, as read from JSON.
 */
package com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Both properties are nullable, so readers must guard each with safe calls.
 */
data class SBSMapping(
    @SerializedName("type")
    val type: String?,
    @SerializedName("fields")
    val fields: List<KeyValue>?
) : Serializable
