/*
 * Declares the POST that starts a bill payment, sending a Gson JsonObject as the body and
 * returning the raw response.
 */
package com.lornedor.dbs.app.custom.billpayment.controller

import com.google.gson.JsonObject
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST

/**
 * The leading slash makes Retrofit resolve this path from the host root, dropping any path in the
 * base URL.
 */
private const val PATH_BILL_PAYMENT = "/billpayment/v3/initiatebillpayment"
interface InitiateBillPaymentAPI {
    @POST(value = PATH_BILL_PAYMENT)
    fun initiateBillPayment(
        @Header("Authorization") bearerToken: String,
        @Body requestBody: JsonObject
    ): Call<ResponseBody>
}
