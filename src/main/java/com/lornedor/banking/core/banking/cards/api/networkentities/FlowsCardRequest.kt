/*
 * Gson request body that sends a card status and an optional reason under the key statusReason.
 */
package com.lornedor.banking.core.banking.cards.api.networkentities

import com.google.gson.annotations.SerializedName

data class FlowsCardRequest
constructor(
    @SerializedName("status") val status: String,
    @SerializedName("statusReason") val reason: String?
)
