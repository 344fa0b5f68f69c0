/*
 * Sends a DELETE for one device id, queues it asynchronously and returns the live data it was
 * given before any response arrives.
 */
package com.lornedor.foundation.trusteddevice.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

internal class RemoveTrustedDeviceEndpoint(private val deviceId: String?): APIService(emptyList()) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val authHeader = authorizationHeader

        val service = retrofit.create(TrustedDeviceAPI::class.java)
        val call = service.removeTrustedDevice(authHeader!!, deviceId)

        // The call declares no response body, so the callback is cast to Void; the cast is not
        // checked at runtime because of generic type erasure.
        call.enqueue(createCallback(liveData, singleLiveEvent) as Callback<Void>)

        return liveData
    }
}
