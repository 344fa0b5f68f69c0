/*
 * Retrofit interface for the POST that creates a payment. The include query is fixed in the path,
 * and the caller supplies the bearer token and request body.
 */
package com.lornedor.dbs.app.custom.qrcode.payment.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface QrPaymentPreConfirmationAPIEndPoint {
    @POST("dbs/banking/payments/v2/payments?include=stages.confirmation_stage.attributes")
    fun createPayment(
        @Header("Authorization") bearerToken: String,
        @Body data: CreatePaymentRequestBody
    ): Call<PaymentsDetailsResponse>
}
