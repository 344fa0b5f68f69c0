/*
 * Requests the messages of one thread, optionally limited by a range, and hands the response to
 * the inherited createSimpleCallback.
 */
package com.lornedor.foundation.message.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.message.SendSecureMessage
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Lists the messages of one thread (the thread id is the first message's id), newest first.
 */
class GetMessageDetailEndPoint(
    private val threadId: String,
    private val range: String?
) : APIService(emptyList<Any>()) {

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val api = retrofit.create(SendSecureMessageApi::class.java)
        // A null range is passed unchanged to getMessageDetails; the returned liveData is filled
        // later by the callback.
        @Suppress("UNCHECKED_CAST")
        api.getMessageDetails(authorizationHeader, threadId, range)
            .enqueue(createSimpleCallback(liveData) as Callback<List<SendSecureMessage>>)
        return liveData
    }
}
