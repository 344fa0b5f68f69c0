package com.lornedor.banking.core.banking.transfer.api.networkentities

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * A payment resource: id stays null until the server has created it.
 */
data class PaymentData(
    @SerializedName("id")
    val id: String?,
    @SerializedName("type")
    val type: String,
    @SerializedName("attributes")
    val attributes: PaymentAttributes
) : Serializable
