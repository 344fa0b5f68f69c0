/*
 * Downloads the raw content of one document that belongs to a banking product item and sends it to
 * the caller's LiveData. It builds the call from the constructor values, queues it in the
 * background, and returns the LiveData before any result arrives.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.product.controller.BankingProducts
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetDocumentContentEndpoint(
    private val productId: String,
    private val documentId: String,
    private val product: BankingProducts
) : APIService(null) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<*> {
        val createToken = retrofit.create(GetDocumentContentAPI::class.java)
        val authorizationHeader = retrieveAndBuildTokenHeader()
        // `product.productType` fills the `{products}` segment, `productId` fills `{id}`, and
        // `documentId` fills `{documentId}`.
        val getDocumentContentCall = createToken.getDocumentContent(authorizationHeader,product.productType, productId, documentId)
        val updateLiveDataCallback = createSimpleCallback(liveData)
        // The callback comes from `createSimpleCallback`, so it is cast to match the
        // `ResponseBody` call type.
        getDocumentContentCall.enqueue(updateLiveDataCallback as Callback<ResponseBody>)
        return liveData
    }

}
