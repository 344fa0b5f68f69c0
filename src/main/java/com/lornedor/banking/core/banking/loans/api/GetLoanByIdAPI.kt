/*
 * Retrofit description of fetching one loan by id: a GET with the bearer token header and the id
 * placed in the path.
 */
package com.lornedor.banking.core.banking.loans.api

import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GetLoanByIdAPI {

    @GET("dbs/banking/accounts/v1/loans/{loanId}")
    fun getLoan(
        @Header("Authorization") bearerToken: String,
        @Path("loanId") loanId: String
    ) : Call<LoansResponseData>
}
