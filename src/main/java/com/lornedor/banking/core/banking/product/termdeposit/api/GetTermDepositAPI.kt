/*
 * Declares the Retrofit GET that lists term deposits. Retrofit leaves out any query parameter
 * passed as null, and sends the statuses array as repeated statuses[] parameters.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api

import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositsResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Query

interface GetTermDepositAPI {

    @GET("dbs/banking/accounts/v1/term-deposits")
    fun getTermDeposits(
        @Header("Authorization") authKey: String,
        @Query("statuses[]") status: Array<String>?,
        @Query("relationType") relationType: String?,
        @Query("allow_stale") isAllowStale: Boolean?,
        @Query("range") range: String?
    ): Call<List<GetTermDepositsResponse>>

}
