/*
 * Declares a Retrofit GET that fetches the content of one statement of one account. It returns the
 * raw response body, so callers read the bytes or text themselves.
 */
package com.lornedor.banking.core.banking.accounts.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface AccountStatementStringAPI {

    @GET("dbs/banking/accounts/v1/accounts/{accountId}/statements/{statementId}/content")
    fun getStatementContent(
        @Header("Authorization") bearerToken: String,
        @Path("accountId") accountId: String,
        @Path("statementId") statementId: String
    ): Call<ResponseBody>

}
