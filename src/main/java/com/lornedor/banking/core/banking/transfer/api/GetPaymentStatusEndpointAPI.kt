/*
 * Declares the Retrofit GET that returns the status of the payment with the given id, authorized
 * by the bearer token header.
 */
package com.lornedor.banking.core.banking.transfer.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentStatusResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

internal interface GetPaymentStatusEndpointAPI {
    @GET("dbs/banking/payments/v2/payments/{id}/status")
    fun getPaymentStatus(@Header("Authorization") bearerToken: String, @Path("id") paymentId: String) : Call<PaymentStatusResponse>
}
