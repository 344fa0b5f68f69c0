/*
 * Retrofit interface that POSTs a chequebook order for one account. The account id goes into the
 * path, the order request into the body, and the bearer token into the Authorization header.
 */
package com.lornedor.banking.core.banking.accounts.api

import com.lornedor.banking.core.banking.accounts.api.networkentities.OrderChequebookRequest
import com.lornedor.banking.core.banking.accounts.api.networkentities.OrderChequebookResponse
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface OrderChequebookAPI {
    @POST("dbs/banking/accounts/v1/accounts/{id}/chequebook-requests")
    fun orderChequebook(
        @Header("Authorization") bearerToken: String,
        @Path("id") id: String,
        @Body orderChequebookRequest: OrderChequebookRequest,
    ): Call<OrderChequebookResponse>
}
