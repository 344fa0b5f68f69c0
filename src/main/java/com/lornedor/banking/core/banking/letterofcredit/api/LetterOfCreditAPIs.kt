/*
 * Declares the Retrofit calls used by the endpoint classes: a raw file download by URL, the list
 * of authorizations, the statements of one authorization and the content of one statement. The
 * three fixed paths are resolved against the Retrofit base URL, and every call except the URL
 * download takes the Authorization header from the caller.
 */
package com.lornedor.banking.core.banking.letterofcredit.api

import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditResponse
import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditStatements
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path
import retrofit2.http.Query
import retrofit2.http.Url

internal interface LetterOfCreditAPIs {

    @GET
    fun getFileByUrl(@Url fileUrl: String) : Call<ResponseBody>

    @GET("dbs/banking/accounts/v1/authorizations/{id}/statements")
    fun getStatements(
        @Header("Authorization") bearerToken: String,
        @Path("id") id: String?,
        @Query("contractReference") contractReference: String?,
        @Query("type") type: String?,
        @Query("range") range: String?
    ): Call<List<LetterOfCreditStatements>>

    @GET("dbs/banking/accounts/v1/authorizations")
    fun getAuthorizations(
        @Header("Authorization") bearerToken: String
    ): Call<List<LetterOfCreditResponse>>

    /**
     * The body is returned raw as ResponseBody with no JSON conversion.
     */
    @GET("dbs/banking/accounts/v1/authorizations/{id}/statements/{statementId}/content")
    fun getStatementContent(
        @Header("Authorization") bearerToken: String,
        @Path("id") id: String?,
        @Path("statementId") statementId: String?
    ): Call<ResponseBody>
}
