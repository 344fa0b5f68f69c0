/*
 * Retrofit interface that confirms a stored payee by id with a PUT.
 */
package com.lornedor.banking.core.banking.payees.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface ConfirmPayeeAPI {
    /**
     * The confirmable version is sent as its own header, and the reply is read as a raw
     * ResponseBody.
     */
    @PUT("dbs/banking/payments/v2/beneficiaries/{id}/confirm")
    fun confirmPayee(
        @Header("Authorization") bearerToken: String,
        @Header("X-Fos-Confirmable-Version") version: String,
        @Path("id") id: String
    ): Call<ResponseBody>
}
