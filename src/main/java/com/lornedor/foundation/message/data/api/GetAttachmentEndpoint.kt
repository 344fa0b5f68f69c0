/*
 * Reads an attachment's metadata, then downloads the file at its url; both the first call's error
 * and the download's result end up in the same LiveData.
 */
package com.lornedor.foundation.message.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.message.MessageAttachment
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

/**
 * Fetches one attachment in two steps: the content endpoint gives the file's address, which is
 * then downloaded. The LiveData receives the downloaded body (ResponseBody) or the error.
 */
class GetAttachmentEndpoint(
    private val messageId: String,
    private val attachmentId: String
) : APIService(emptyList<Any>()) {

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val api = retrofit.create(SendSecureMessageApi::class.java)
        api.getAttachment(authorizationHeader, messageId, attachmentId).enqueue(object : Callback<MessageAttachment> {
            override fun onResponse(call: Call<MessageAttachment>, response: Response<MessageAttachment>) {
                val url = response.body()?.url
                // A failed first response, or a missing or empty url, posts an error built from
                // that response, and no download starts.
                if (!response.isSuccessful || url.isNullOrEmpty()) {
                    liveData.postValue(toErrorResource(response))
                    return
                }
                // The download reports through the inherited createSimpleCallback into the same
                // liveData; the cast fits it to the ResponseBody call.
                @Suppress("UNCHECKED_CAST")
                api.downloadFile(url).enqueue(createSimpleCallback(liveData) as Callback<ResponseBody>)
            }

            override fun onFailure(call: Call<MessageAttachment>, t: Throwable) {
                handleFailure(t, liveData)
            }
        })
        // Returned at once; values arrive later from the callbacks.
        return liveData
    }
}
