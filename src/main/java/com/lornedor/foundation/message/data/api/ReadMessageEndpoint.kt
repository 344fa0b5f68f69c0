/*
 * Sends an update for one message and reports the outcome through both a LiveData and a
 * SingleLiveEvent.
 */
package com.lornedor.foundation.message.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Patches one message with [body] (e.g. readAt), which marks it as read.
 */
class ReadMessageEndpoint(
    private val messageId: String,
    private val body: Map<String, String>
) : APIService(emptyList<Any>()) {

    /**
     * Unlike the other endpoints here, it overrides createEventLiveData, so createCallback
     * receives singleLiveEvent as well as liveData; body is sent as the given string map.
     */
    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val api = retrofit.create(SendSecureMessageApi::class.java)
        @Suppress("UNCHECKED_CAST")
        api.updateMessage(authorizationHeader, messageId, body)
            .enqueue(createCallback(liveData, singleLiveEvent) as Callback<ResponseBody>)
        return liveData
    }
}
