/*
 * Gson model of the attributes of a payment creation request: reference, amount, source, payee
 * bank, destination, payment type and frequency, using snake_case JSON keys.
 */
package com.lornedor.dbs.app.custom.qrcode.payment.api

import com.google.gson.annotations.SerializedName

data class CreatePaymentAttributes(
    @SerializedName("reference") val reference: String,
    @SerializedName("amount") val amount: Double,
    @SerializedName("from") val from: String,
    @SerializedName("payee_bank_id") val payeeBankId: String,
    @SerializedName("to") val to: String,
    @SerializedName("payment_type_id") val paymentTypeId: String,
    @SerializedName("frequency") val frequency: String
)
