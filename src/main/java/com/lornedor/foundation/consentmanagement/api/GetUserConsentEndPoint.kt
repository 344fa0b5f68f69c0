/*
 * Builds the asynchronous GET for a user's consent list. It reads the user id from the params list
 * by the Param ordinal and calls UserConsentAPI with the authorization header. It then enqueues
 * the call with a callback built from liveData and singleLiveEvent.
 */
package com.lornedor.foundation.consentmanagement.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentStatus
import retrofit2.Callback
import retrofit2.Retrofit

class GetUserConsentEndPoint(params: List<Any?>) : APIService(params) {

    enum class Param { USER_ID }

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<Any?> {
        val header = authorizationHeader
        val getUserConsentAPI: UserConsentAPI = retrofit.create(
            UserConsentAPI::class.java
        )
        // The cast throws if the first param is null or is not a String.
        val userId = endpoints?.get(Param.USER_ID.ordinal) as String
        val call = getUserConsentAPI.getConsents(header!!, userId)
        val callback =
            createCallback(
                liveData,
                singleLiveEvent
            )
        @Suppress("UNCHECKED_CAST")
        call.enqueue(callback as Callback<List<ConsentStatus>>)
        // liveData is returned at once; the response arrives later through the enqueued callback.
        return liveData
    }
}
