/*
 * Declares a Retrofit POST that creates a chequebook request for an account. It sends an
 * OrderChequebookRequest body with the bearer token header and returns the raw response body.
 */
package com.lornedor.banking.core.banking.accounts.api

import com.lornedor.banking.core.banking.accounts.api.networkentities.OrderChequebookRequest
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ConfirmableOrderChequebookAPI {

    @POST("dbs/banking/accounts/v1/accounts/{id}/chequebook-requests")
    fun orderChequebook(
        @Header("Authorization") bearerToken: String,
        @Path("id") id: String,
        @Body orderChequebookRequest: OrderChequebookRequest
    ): Call<ResponseBody>

}
