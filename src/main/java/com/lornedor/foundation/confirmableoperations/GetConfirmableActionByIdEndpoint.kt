/*
 * Fetches one confirmable action by id as a GenericConfirmable. createLegacyLiveData reads the id
 * from the endpoints list and sends a GET to the configured confirmable-action URL, with the
 * authorization header and that endpoint's Accept header. createSimpleCallback fills the given
 * LiveData when the answer arrives. Without an endpoints list, no request is made.
 */
package com.lornedor.foundation.confirmableoperations

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.configuration.endpointHeader
import com.lornedor.foundation.confirmableoperations.configuration.endpointUrl
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.confirmableoperations.Endpoint
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.GenericConfirmable
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * The endpoint calls the Get Confirmable Action by ID API.
 * It does not manage the Confirmable steps, it is just a little "Get" request.
 */
class GetConfirmableActionByIdEndpoint constructor(endpoints: List<Any?>?) : APIService(endpoints) {

    /**
     * Each constant's ordinal is its index in the endpoints list: ID is the first element and must
     * be a String, otherwise the cast throws.
     */
    enum class Param {
        ID
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> = endpoints?.let {
        val api = retrofit.create(GetConfirmableActionByIdAPI::class.java)
        val call = api.getConfirmableActionById(
            endpoint = Endpoint.CONFIRMABLE_ACTION.endpointUrl,
            id = it[Param.ID.ordinal] as String,
            headers = hashMapOf(
                "Authorization" to authorizationHeader,
                "Accept" to Endpoint.CONFIRMABLE_ACTION.endpointHeader
            )
        )
        // enqueue is asynchronous, so the same LiveData is returned at once and receives its value
        // later.
        return@let liveData.apply { call.enqueue(createSimpleCallback(liveData) as Callback<GenericConfirmable>) }
    } ?: liveData

}
