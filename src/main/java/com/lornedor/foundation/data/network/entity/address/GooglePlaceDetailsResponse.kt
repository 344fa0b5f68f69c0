package com.lornedor.foundation.data.network.entity.address

import com.google.gson.annotations.SerializedName

/**
 * Place details result: the place, and the service status.
 */
data class GooglePlaceDetailsResponse(
    @SerializedName("result")
    val place: GooglePlace? = null,
    @SerializedName("status")
    val status: String? = null
)
