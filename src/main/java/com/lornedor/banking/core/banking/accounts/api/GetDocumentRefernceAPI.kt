/*
 * Retrofit interface that POSTs a document-type request for one product item and returns the
 * document reference data. The product type and item id go into the path, and the bearer token
 * goes into the Authorization header.
 */
package com.lornedor.banking.core.banking.accounts.api

import com.lornedor.banking.core.banking.accounts.api.networkentities.DocumentReferenceData
import com.lornedor.banking.core.banking.accounts.api.networkentities.DocumentTypeRequest
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface GetDocumentRefernceAPI {
    @POST("dbs/banking/accounts/v1/{product}/{id}/documents")
    fun getDocumentReference(
        @Header("Authorization") bearerToken: String,
        @Path("product") product: String,
        @Path("id") accountId: String,
        @Body accountDocumentTypeRequest: DocumentTypeRequest
    ): Call<DocumentReferenceData>
}
