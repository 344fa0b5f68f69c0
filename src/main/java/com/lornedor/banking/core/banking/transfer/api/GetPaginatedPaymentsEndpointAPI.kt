/*
 * Declares the Retrofit GET for the payment list, passing the filters as a query map built by
 * GetPaymentsEndpoint; with encoded set to false, Retrofit URL-encodes each key and value.
 */
package com.lornedor.banking.core.banking.transfer.api

import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.QueryMap

internal interface GetPaginatedPaymentsEndpointAPI {

    @GET("dbs/banking/payments/v2/payments")
    fun getPaginatedPayments(@Header("Authorization") bearerToken: String,
                             @QueryMap(encoded = false) queryFilterMap: Map<String, @JvmSuppressWildcards Any?>) : Call<List<GetPaymentsResponse>>
}
