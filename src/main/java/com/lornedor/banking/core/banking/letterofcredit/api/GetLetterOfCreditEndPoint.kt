/*
 * Fetches the list of authorizations for the signed-in user and hands the result to the caller's
 * liveData. The call is queued with enqueue, so liveData is returned before any response arrives
 * and is filled later by the callback.
 */
package com.lornedor.banking.core.banking.letterofcredit.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.letterofcredit.api.networkentities.LetterOfCreditResponse
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetLetterOfCreditEndPoint : APIService(null) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val authorizationHeader = retrieveAndBuildTokenHeader()
        val endpoint = retrofit.create(LetterOfCreditAPIs::class.java)
        // The !! throws NullPointerException here if no header could be built, before any request
        // is queued.
        val call = endpoint.getAuthorizations(authorizationHeader!!)
        // Unlike the content endpoints, only liveData is passed on and singleLiveEvent is not
        // used.
        val callCallback = createSimpleCallback(liveData) as Callback<List<LetterOfCreditResponse>>
        call.enqueue(callCallback)
        return liveData
    }
}
