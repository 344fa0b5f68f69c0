/*
 * Submits a confirmation code for an action as a PUT through ConfirmableActionAPI2 and reports the
 * result through createCallback into the caller's LiveData. The id and JSON body come from the
 * positional params handed to ConfirmableService.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import okhttp3.RequestBody
import retrofit2.Retrofit

class ConfirmableActionEndpoint(
    params: List<Any?>?,
    confirmableManager: ConfirmableActionManager
) : ConfirmableService(params, confirmableManager) {
    /**
     * The ordinals are positions in the params list: ID is 0 and BODY is 1, matching the list that
     * ConfirmableActionManager.sendCode builds.
     */
    enum class Param { ID, BODY }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val authHeader = getAuthorizationHeader()
        // When endpoints is null, no request is made and the LiveData is returned unchanged.
        endpoints?.let {
            val finalHeaders = HashMap<String, String>()
            finalHeaders["Authorization"] = authHeader
            val endpoint = Endpoint.CONFIRMABLE_ACTION
            finalHeaders["Accept"] = endpoint.endpointHeader
            retrofit.create(ConfirmableActionAPI2::class.java)
                .updateConfirmableAction(endpoint.endpointUrl, it[Param.ID.ordinal] as String, finalHeaders, it[Param.BODY.ordinal] as RequestBody)
                .enqueue(createCallback(liveData))
        }

        return liveData
    }
}
