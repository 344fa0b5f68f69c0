/*
 * Issues the card flow PATCH as a confirmable operation. createLegacyLiveData reads the card id
 * and request from endpoints by their Params positions, enqueues the call with createCallback, and
 * returns the same LiveData it was given.
 */
package com.lornedor.banking.core.banking.cards.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardRequest
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit

class ConfirmableFlowsCardEndpoint(params: List<*>,
                                   manager: ConfirmableActionManager) : ConfirmableService(params, manager) {


    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        endpoints?.let{params ->
            val apiInterface = retrofit.create(ConfirmableFlowsCardAPI::class.java)
            apiInterface.updateCardFlow(retrieveAndBuildTokenHeader(), params[Params.CARD_ID.ordinal] as String, params[Params.CARD_REQUEST.ordinal] as FlowsCardRequest).enqueue(createCallback(liveData));
        }

        return liveData
    }

    /** @hide */
    enum class Params {
        /**
         * The order of these constants must match the list layout: CARD_ID reads index 0 and
         * CARD_REQUEST reads index 1.
         */
        CARD_ID, CARD_REQUEST
    }
}
