package com.lornedor.dbs.app.custom.qrcode.payment.api

import com.google.gson.annotations.SerializedName

/**
 * JSON:API envelope of the payment creation request: the payment goes under "data".
 */
data class CreatePaymentRequestBody(
    @SerializedName("data") val data: CreatePaymentRequestData
)
