/*
 * Gson envelope of a payment request: an id that may be null, a type string and the payment
 * attributes.
 */
package com.lornedor.dbs.app.custom.qrcode.payment.api

import com.google.gson.annotations.SerializedName

data class CreatePaymentRequestData(
    @SerializedName("id") val id: String?,
    @SerializedName("type") val type: String,
    @SerializedName("attributes") val attributes: CreatePaymentAttributes
)
