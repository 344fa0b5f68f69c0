/*
 * Retrofit interface that deletes a payee by id and returns the raw response body.
 */
package com.lornedor.banking.core.banking.payees.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

interface DeletePayeeAPI {
    @DELETE("dbs/banking/payments/v2/beneficiaries/{id}")
    fun deletePayee(
        @Header("Authorization") bearerToken: String,
        @Path("id") id: String
    ): Call<ResponseBody>
}
