/*
 * Uploads a public key to the fixed upload URL. createLegacyLiveData takes a prebuilt
 * UploadPublicKeyBody from the params list and sets the Authorization and Accept headers. It then
 * enqueues the POST and returns the LiveData at once. Nothing is sent when the endpoints list is
 * null.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtp
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.UploadPublicKeyBody
import retrofit2.Callback
import retrofit2.Retrofit

class UploadPublicKeyEndpoint(params: List<*>) :
    APIService(params) {
    /**
     * PUBLIC_KEY's ordinal, 0, is the index of the body in the endpoints list.
     */
    enum class PARAMS {
        PUBLIC_KEY
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        val list = this.endpoints
        // A null list skips the request, and the caller gets liveData back with nothing set on it.
        if (list != null) {
            val headers = HashMap<String, String>()
            headers["Authorization"] = this.authorizationHeader
            val endpoint = Endpoint.UPLOAD_PUBLIC_KEY
            headers["Accept"] = endpoint.endpointHeader
            val api = retrofit.create(UploadPublicKeyAPI::class.java)
            val url = endpoint.endpointUrl
            // The element must already be an UploadPublicKeyBody; no conversion is done here.
            val uploadBody = list[PARAMS.PUBLIC_KEY.ordinal] as UploadPublicKeyBody
            val call = api.uploadPublicKey(headers, url, uploadBody)
            // The shared simple callback is cast to the ResponsePushOtp callback type and receives
            // the reply asynchronously.
            call.enqueue(this.createSimpleCallback(liveData) as Callback<ResponsePushOtp>)
        }

        return liveData
    }
}
