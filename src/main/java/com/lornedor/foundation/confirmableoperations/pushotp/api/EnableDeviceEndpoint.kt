/*
 * Enables a confirmation device whose id comes from the params list. createLegacyLiveData formats
 * the device URL, sets the Authorization and Accept headers, and enqueues the POST. The inherited
 * simple callback is then left to set the result on the returned LiveData.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.EnableConfirmableResponse
import retrofit2.Callback
import retrofit2.Retrofit

class EnableDeviceEndpoint(params: List<*>) : APIService(params) {
    /**
     * Each constant's ordinal is its index in the endpoints list, so ID reads element 0.
     */
    enum class PARAMS {
        ID
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        val list = this.endpoints
        // If endpoints is null, no request is sent and liveData is returned untouched.
        if (list != null) {
            val api = retrofit.create(EnableDeviceAPI::class.java)
            val endpoint = Endpoint.ENABLE_DEVICE
            // endpoint.endpointUrl is used as a format pattern, and the id fills its placeholder.
            val url = String.format(endpoint.endpointUrl, list[PARAMS.ID.ordinal])
            val headers = HashMap<String, String>()
            headers["Authorization"] = this.authorizationHeader
            headers["Accept"] = endpoint.endpointHeader
            val call = api.enableDevice(url, headers)
            // The generic simple callback is cast to this call's response type; the request runs
            // asynchronously after the method returns.
            call.enqueue(this.createSimpleCallback(liveData) as Callback<EnableConfirmableResponse>)
        }

        return liveData
    }
}
