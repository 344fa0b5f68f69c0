/*
 * Asks the server for the state of one device by its id. It builds the call from TrustedDeviceAPI,
 * queues it to run asynchronously, and returns the live data it was given right away; the callback
 * from createCallback fills that live data later.
 */
package com.lornedor.foundation.trusteddevice.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.trustedDevice.GetTrustedDeviceStatusDTO
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetDeviceTrustedStatusEndPoint(private val deviceId: String?):
    APIService(emptyList()) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val authHeader = authorizationHeader

        val service = retrofit.create(TrustedDeviceAPI::class.java)
        // If no authorization header is set, the non-null assertion throws before any request is
        // made.
        val call = service.getTrustedDevice(authHeader!!, deviceId)

        call.enqueue(createCallback(liveData, singleLiveEvent) as Callback<GetTrustedDeviceStatusDTO>)

        return liveData
    }
}
