package com.lornedor.banking.core.banking.payment.controller.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Body of the payment cancellation: the id of the transaction to cancel.
 */
data class PaymentCancelRequest(
    @SerializedName("transaction_id")
    val transactionId: String
) : Serializable
