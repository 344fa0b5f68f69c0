package com.lornedor.foundation.data.network.entity.address

import com.google.gson.annotations.SerializedName

/**
 * Autocompletion result: the predicted places and the service status ("OK", "ZERO_RESULTS", ...).
 */
data class GooglePredictionResponse(
    @SerializedName("predictions")
    val predictions: List<Prediction?>? = null,
    @SerializedName("status")
    val status: String? = null
)
