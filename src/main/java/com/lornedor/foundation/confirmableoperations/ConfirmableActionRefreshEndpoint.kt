/*
 * Asks the server to refresh one confirmable action by sending a POST through
 * ConfirmableActionRefresh. The Authorization and Accept headers are built on each call. The
 * result goes to the caller's LiveData through the base class's simple callback.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import retrofit2.Callback
import retrofit2.Retrofit

class ConfirmableActionRefreshEndpoint (params: List<Any?>?) :
        APIService(params) {

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val authHeader = getAuthorizationHeader()
        endpoints?.let {
            val finalHeaders = HashMap<String, String>()
            finalHeaders["Authorization"] = authHeader
            val endpoint = Endpoint.CONFIRMABLE_ACTION
            finalHeaders["Accept"] = endpoint.endpointHeader
            // Reads the id at ConfirmableActionEndpoint's ID position, which is 0.
            // ConfirmableActionManager passes a one-element list holding the id, or an empty
            // string when no action is set. A null endpoints skips the request.
            retrofit.create(ConfirmableActionRefresh::class.java)
                .refreshAction(endpoint.endpointUrl, it[ConfirmableActionEndpoint.Param.ID.ordinal] as String, finalHeaders)
                .enqueue(createSimpleCallback(liveData) as Callback<ConfirmableResponse>)
        }

        return liveData
    }
}
