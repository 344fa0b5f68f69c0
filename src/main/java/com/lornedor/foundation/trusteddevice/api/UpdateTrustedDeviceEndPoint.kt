/*
 * Renames one device. It wraps the new name in RequestUpdateTrustedDevice, sends it as the PUT
 * body for the given id, queues the call and returns the live data it was given right away. Unlike
 * the other endpoint classes in this package, it is public.
 */
package com.lornedor.foundation.trusteddevice.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.trustedDevice.RequestUpdateTrustedDevice
import com.lornedor.foundation.data.network.entity.trustedDevice.ResponseTrustedDevices
import retrofit2.Callback
import retrofit2.Retrofit

class UpdateTrustedDeviceEndPoint(private val deviceId: String?, private val deviceName: String):
    APIService(emptyList()) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val authHeader = authorizationHeader

        val service = retrofit.create(TrustedDeviceAPI::class.java)
        // The name is sent only in the body and the id only in the path; a null id fails when
        // Retrofit builds the request.
        val call = service.updateTrustedDevice(
            authHeader!!,
            deviceId,
            RequestUpdateTrustedDevice(deviceName)
        )

        call.enqueue(createCallback(liveData, singleLiveEvent) as Callback<ResponseTrustedDevices.Data>)

        return liveData
    }
}
