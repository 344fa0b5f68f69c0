/*
 * Declares a Retrofit GET that lists an account's statements. The Authorization header and the
 * account ID path segment are required, and the body is parsed into AccountStatement entries.
 */
package com.lornedor.banking.core.banking.accounts.api

import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountStatement
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface AccountStatementsAPI {
    @GET("dbs/banking/accounts/v1/accounts/{accountId}/statements")
    fun getStatements(
        @Header("Authorization") bearerToken: String,
        @Path("accountId") accountId: String
    ): Call<List<AccountStatement>>
}
