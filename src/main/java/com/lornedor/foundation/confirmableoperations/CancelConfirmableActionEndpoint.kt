/*
 * Cancels one confirmable action by sending a DELETE through CancelConfirmableActionAPI2. The
 * result reaches the caller's LiveData through the base class's simple callback. It passes null
 * params to APIService and instead takes the id from the ConfirmableActionParams it is built with.
 * The Authorization and Accept headers are assembled on each call.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ConfirmableActionParams
import retrofit2.Callback
import retrofit2.Retrofit

class CancelConfirmableActionEndpoint(
    private val confirmableActionParams: ConfirmableActionParams
) : APIService(null) {
    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val authHeader = getAuthorizationHeader()
        val finalHeaders = HashMap<String, String>()
        // The !! throws if getAuthorizationHeader returns null, so no request is sent without an
        // authorization header.
        finalHeaders["Authorization"] = authHeader!!
        val endpoint = Endpoint.CONFIRMABLE_ACTION
        finalHeaders["Accept"] = endpoint.endpointHeader

        retrofit.create(CancelConfirmableActionAPI2::class.java)
            .cancelConfirmableAction(endpoint.endpointUrl, confirmableActionParams.id, finalHeaders)
            .enqueue(createSimpleCallback(liveData) as Callback<ConfirmableResponse>)

        return liveData
    }
}
