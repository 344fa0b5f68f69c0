package com.lornedor.foundation.data.network.entity.confirmableoperations

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.lornedor.foundation.confirmableoperations.ConfirmableMethod
import java.io.Serializable

class ConfirmableResponse(
    @Expose
    @SerializedName("data")
    var data: Data? = null,
    @Expose
    @SerializedName("flow")
    var flow: String? = null,
    @Expose
    @SerializedName("id")
    var id: String? = null,
    @Expose
    @SerializedName("included")
    var included: List<Included>? = null,
    @Expose
    @SerializedName("links")
    var links: Links? = null,
    @Expose
    @SerializedName("state")
    var state: String? = null,
    @Expose
    @SerializedName("steps")
    var steps: Steps? = null
) : Serializable {

    /**
     * This empty companion gives a receiver for ConfirmableResponse.Companion extensions.
     */
    companion object

    /**
     * Returns null when included is null or empty. Matches "fos-confirmable-device-" plus the enum
     * constant's name exactly.
     */
    fun findMetaForMethod(type: ConfirmableMethod): Meta? {
        return included?.let {
            val found = it.find { included -> included.type == "fos-confirmable-device-" + type.name }
            if (found != null) found.meta else it.firstOrNull()?.meta //fallback to first item if method not found
        }
    }
}
