/*
 * Downloads a file from a full URL given by the caller and delivers the body through the callback
 * into liveData. The request goes through the same Retrofit instance but adds no Authorization
 * header, unlike the other endpoints here.
 */
package com.lornedor.banking.core.banking.letterofcredit.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetLetterOrCreditUrlContentEndpoint(
    private val url: String
) : APIService(null) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val endpoint = retrofit.create(LetterOfCreditAPIs::class.java)
        // Because getFileByUrl uses @Url, an absolute url replaces the Retrofit base URL; a
        // relative one is resolved against it.
        val call = endpoint.getFileByUrl(url)
        val callCallback = createCallback(liveData, singleLiveEvent) as Callback<ResponseBody>
        call.enqueue(callCallback)
        return liveData
    }
}
