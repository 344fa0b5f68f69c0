/*
 * Retrofit description of the loan list request: a GET carrying the bearer token header and three
 * optional query values, each left off the URL when null.
 */
package com.lornedor.banking.core.banking.loans.api

import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface GetAllLoansAPI {

    @GET("dbs/banking/accounts/v1/loans")
    fun getLoans(
        @Header("Authorization") bearerToken: String,
        @Query("relationType") relationType: String?,
        @Query("range") range: String?,
        @Query("allow_stale") stale: Boolean?
    ): Call<List<LoansResponseData>>
}
