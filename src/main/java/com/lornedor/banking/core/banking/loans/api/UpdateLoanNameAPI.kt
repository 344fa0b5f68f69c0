/*
 * Retrofit description of renaming a loan: a PATCH to the loan's path with the bearer token
 * header, sending the caller-built body unchanged and expecting the loan back.
 */
package com.lornedor.banking.core.banking.loans.api

import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PATCH
import retrofit2.http.Path

interface UpdateLoanNameAPI {

    @PATCH("dbs/banking/accounts/v1/loans/{loanId}")
    fun updateLoanName(
        @Header("Authorization") bearerToken: String,
        @Path("loanId") loanId: String,
        @Body body: RequestBody
    ) : Call<LoansResponseData>
}
