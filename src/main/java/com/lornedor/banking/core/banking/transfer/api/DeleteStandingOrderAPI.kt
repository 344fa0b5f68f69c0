/*
 * Declares the Retrofit PATCH call on a payment by id, sending a DeleteStandingOrderRequest body
 * with the bearer token and confirmable-version header, and returning the raw response body.
 */
package com.lornedor.banking.core.banking.transfer.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Path

internal interface DeleteStandingOrderAPI {
    @PATCH("dbs/banking/payments/v2/payments/{id}")
    fun deleteStandingOrder(@Header("Authorization") bearerToken: String, @Header("X-Fos-Confirmable-Version") version: String, @Path("id") deleteStandingOrderId: String, @Body request: DeleteStandingOrderRequest) : Call<ResponseBody>
}
