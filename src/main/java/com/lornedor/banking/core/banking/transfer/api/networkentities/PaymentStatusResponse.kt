package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Answer of the payment status route: the status ("pending", "rejected", ...) and, for a rejected
 * payment, the codes of the reasons.
 */
data class PaymentStatusResponse(
    @SerializedName("status")
    val status: String? = null,
    @SerializedName("status_reason_codes")
    val statusReasonCodes: MutableList<String>? = null
) : Serializable
