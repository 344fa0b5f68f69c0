/*
 * Retrofit interface that GETs the raw content of one document as an unparsed `ResponseBody`. The
 * product type, item id and document id are placed into the URL path.
 */
package com.lornedor.banking.core.banking.accounts.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

interface GetDocumentContentAPI {
    @GET("dbs/banking/accounts/v1/{products}/{id}/documents/{documentId}/content")
    fun getDocumentContent(
        @Header("Authorization") bearerToken: String,
        @Path("products") products: String,
        @Path("id") id: String,
        @Path("documentId") documentId: String
    ): Call<ResponseBody>
}
