/*
 * Asks the server to produce a document reference for one product item and delivers the
 * `DocumentReferenceData` through the caller's LiveData. The `BankingProducts` value supplies two
 * things: the URL path segment and the document type sent in the request body. The call is queued
 * in the background, and the LiveData is returned at once without a value.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.DocumentTypeRequest
import com.lornedor.banking.core.banking.product.controller.BankingProducts
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.banking.core.banking.accounts.api.networkentities.DocumentReferenceData
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetDocumentReferenceEndpoint(private val id: String,private val products : BankingProducts) : APIService(null){

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<*> {
        val getDocumentRefernceAPI = retrofit.create(GetDocumentRefernceAPI::class.java)
        val authorizationHeader = retrieveAndBuildTokenHeader()
        // The body carries only the product's `documentType`, so the product value decides which
        // kind of document is asked for.
        val documentTypeRequest = DocumentTypeRequest(products.documentType)
        // `productType` becomes the `{product}` path segment, and `id` fills the `{id}` (account
        // id) segment.
        val accountStatementCall = getDocumentRefernceAPI.getDocumentReference(authorizationHeader, products.productType,id, documentTypeRequest)
        val updateLiveDataCallback = createSimpleCallback(liveData)
        // The callback comes from `createSimpleCallback`, so it is cast to match the
        // `DocumentReferenceData` call type.
        accountStatementCall.enqueue(updateLiveDataCallback as Callback<DocumentReferenceData>)
        return liveData
    }

}
