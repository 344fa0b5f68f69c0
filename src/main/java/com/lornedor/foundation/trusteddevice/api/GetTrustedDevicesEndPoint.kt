/*
 * Fetches the account's trusted devices through TrustedDeviceAPI. It queues the call
 * asynchronously and returns the live data it was given right away, so the result arrives later
 * through the callback from createCallback.
 */
package com.lornedor.foundation.trusteddevice.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.trustedDevice.ResponseTrustedDevices
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetTrustedDevicesEndPoint: APIService(emptyList()) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {

        val authHeader = authorizationHeader

        val service = retrofit.create(TrustedDeviceAPI::class.java)
        // Only the header is passed, so the interface defaults apply: state "enabled" and type
        // "push_otp".
        val call = service.getTrustedDevices(authHeader!!)

        call.enqueue(createCallback(liveData, singleLiveEvent) as Callback<ResponseTrustedDevices>)

        return liveData
    }
}
