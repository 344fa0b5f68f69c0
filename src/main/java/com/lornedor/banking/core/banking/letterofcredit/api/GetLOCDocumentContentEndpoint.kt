/*
 * Requests the content of one statement, chosen by id and statementId, under an authorization,
 * sending the header from retrieveAndBuildTokenHeader. Retrofit's enqueue runs the call in the
 * background, so the liveData passed in is returned at once and is filled later by the callback
 * that createCallback builds from liveData and singleLiveEvent.
 */
package com.lornedor.banking.core.banking.letterofcredit.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetLOCDocumentContentEndpoint(
    private val id: String?,
    private val statementId: String?
) : APIService(null) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val endpoint = retrofit.create(LetterOfCreditAPIs::class.java)
        val call = endpoint.getStatementContent(retrieveAndBuildTokenHeader(), id, statementId)
        // The cast fixes the callback's type to match the call; generic types are erased at
        // runtime, so it is not checked there.
        val callCallback = createCallback(liveData, singleLiveEvent) as Callback<ResponseBody>
        call.enqueue(callCallback)
        return liveData
    }
}
