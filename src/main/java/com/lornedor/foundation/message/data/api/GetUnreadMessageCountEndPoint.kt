/*
 * Asks for the unread message count, sending only the authorization header, and hands the response
 * to the inherited createSimpleCallback.
 */
package com.lornedor.foundation.message.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.message.MessageUnreadCount
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Reads the number of unread secure messages.
 */
class GetUnreadMessageCountEndPoint : APIService(emptyList<Any>()) {

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val api = retrofit.create(SendSecureMessageApi::class.java)
        // The cast fits the callback to the MessageUnreadCount call; the result reaches liveData
        // later.
        @Suppress("UNCHECKED_CAST")
        api.getUnreadCount(authorizationHeader)
            .enqueue(createSimpleCallback(liveData) as Callback<MessageUnreadCount>)
        return liveData
    }
}
