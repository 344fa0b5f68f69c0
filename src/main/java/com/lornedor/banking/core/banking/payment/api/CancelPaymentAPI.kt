/*
 * Retrofit declaration for posting a payment cancellation: the caller supplies the full
 * Authorization header value, and the response body comes back raw and unparsed.
 */
package com.lornedor.banking.core.banking.payment.api

import com.lornedor.banking.core.banking.payment.controller.networkentities.PaymentCancelRequest

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

interface CancelPaymentAPI {

    @POST("dbs/banking/payments/v2/payment-cancellations")
    fun cancelPayment(@Header("Authorization") bearerToken: String, @Body paymentCancelRequest: PaymentCancelRequest): Call<ResponseBody>

}
