package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * JSON:API body of a payment: the payment sits under "data".
 */
data class PaymentsDetailsRequest(
    @SerializedName("data")
    val jsonApi: PaymentsDetailsRequestData
) : Serializable
