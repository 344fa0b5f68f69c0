/*
 * Requests a card's secrets as a confirmable operation, taking the card id from position 0 of
 * endpoints and passing the response to the LiveData through createCallback.
 */
package com.lornedor.banking.core.banking.cards.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit

class ConfirmableGetCardSecretsEndpoint(params : List<*>, manager : ConfirmableActionManager) : ConfirmableService(params, manager)
{
    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        // When endpoints is null, nothing is enqueued and the LiveData is returned unchanged.
        endpoints?.let{
            val apiInterface = retrofit.create(ConfirmableGetCardSecretsApi::class.java)
            apiInterface.getCardSecrets(retrieveAndBuildTokenHeader(), it[Params.CARD_ID.ordinal] as String).enqueue(createCallback(liveData))
        }

        return liveData
    }

    enum class Params
    {
        CARD_ID
    }
}
