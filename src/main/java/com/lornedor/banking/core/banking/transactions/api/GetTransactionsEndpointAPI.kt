/*
 * Declares the Retrofit GET request for transactions, returning a Call of TransactionsList for the
 * caller to execute. The fields value and the query map are marked encoded, so their text goes
 * into the URL without further percent-encoding. Null query arguments are left out of the URL.
 */
package com.lornedor.banking.core.banking.transactions.api

import com.lornedor.banking.core.banking.activities.networkentities.TransactionsList
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Query
import retrofit2.http.QueryMap

interface GetTransactionsEndpointAPI {
    @Headers("Accept: application/json")
    @GET("dbs/banking/transaction/v1/transactions")
    fun getTransactions(
        @Header("Authorization") token: String,
        @Query("accountId") accountId: String?,
        @Query("range") range: String?,
        @Query("subject") subject: String?,
        @Query(value = "fields", encoded = true) fields: String?,
        @QueryMap(encoded = true) query: Map<String, String>,
        @Query("forceRefresh") forceRefresh: Boolean?
    ): Call<TransactionsList>
}
