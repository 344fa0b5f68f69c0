/*
 * Declares the Retrofit PUT call that confirms a payment by id, sending the bearer token and a
 * confirmable-version header and returning the raw response body.
 */
package com.lornedor.banking.core.banking.transfer.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

internal interface ConfirmPaymentAPI {
    @PUT("dbs/banking/payments/v2/payments/{id}/confirm")
    fun confirmPayment(@Header("Authorization") bearerToken: String, @Header("X-Fos-Confirmable-Version") version: String, @Path("id") confirmPaymentId: String) : Call<ResponseBody>
}
