package com.lornedor.foundation.data.network.entity.address

import com.google.gson.annotations.SerializedName

/**
 * One predicted place: its full description ("street, town, country") and its place id.
 */
data class Prediction(
    @SerializedName("description")
    val description: String? = null,
    @SerializedName("place_id")
    val placeId: String? = null
)

/**
 * The predicted places as the address list shows them.
 */
typealias Predictions = Prediction
