/*
 * Deletes a confirmation device by id and publishes the outcome to LiveData. createLegacyLiveData
 * builds DeletePushOTPAPI from the given Retrofit and sends the request without waiting.
 * createCallback then turns the reply into a Resource, with its own rule for which status codes
 * count as a result.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit

class DeletePushOTPEndpoint(params: List<*>) : APIService(params) {
    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        val api = retrofit.create(DeletePushOTPAPI::class.java)
        val endpoint = Endpoint.REMOVE_CONFIRMATION_DEVICE
        val url = endpoint.endpointUrl
        // The id is the first element of the inherited endpoints list, cast to String.
        val id = endpoints?.get(0) as String

        val headers = HashMap<String, String>()
        headers["Authorization"] = authorizationHeader
        headers["Accept"] = endpoint.endpointHeader
        // The id goes into the "{endpoint}/{id}" template, so the request path is the configured
        // URL, a slash, then the id.
        val call = api.delete(url, id, headers)
        // enqueue runs the request asynchronously, so liveData is returned before any result is
        // set on it.
        call.enqueue(createCallback(liveData))
        return liveData
    }

    fun createCallback(mutableLiveData: MutableLiveData<Any?>): Callback<ResponseBody> {
        return object : Callback<ResponseBody> {
            /**
             * Failures without an HTTP response, such as I/O errors, go to the inherited
             * handleFailure.
             */
            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                handleFailure(t, mutableLiveData)
            }

            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                val resource: Resource<*>
                // A reply becomes an error Resource only if it is neither a 2xx nor in
                // successRange: 204 and 302 go to toResource, while 404 goes to toErrorResource.
                if (!response.isSuccessful && !(successRange.first <= response.code() && response.code() <= successRange.last)) {
                    resource = toErrorResource(response)
                } else {
                    resource = toResource(response)
                }

                // Only codes 300 to 399 have their status forced to LOADED_FROM_NETWORK; a 2xx
                // keeps whatever status toResource gave it.
                if (successRange.first <= response.code() && response.code() <= successRange.last) {
                    resource.status = Resource.STATUS.LOADED_FROM_NETWORK
                }
                // The value is assigned directly, not posted, which LiveData allows only on the
                // main thread.
                mutableLiveData.value = resource
            }
        }
    }

    // Status codes that are handled as a loaded result rather than a network error
    val successRange: IntRange = IntRange(300, 399)
}
