/*
 * Loads one card with its limits by id, enqueues the call with the simple callback, and returns
 * the given LiveData at once while the request runs.
 */
package com.lornedor.banking.core.banking.cards.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.cards.api.networkentities.CardResponse
import com.lornedor.banking.core.banking.cards.api.networkentities.Limit
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class GetCardEndpoint(params : List<*>?) : APIService(params)
{
    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        val authorizationHeader = retrieveAndBuildTokenHeader()
        val apiInterface = retrofit.create(GetCardAPI::class.java)

        // The card id must be present, because a null list or a null entry fails this non-null
        // cast before any request is made.
        val cardId = endpoints?.get(Params.CARD_ID.ordinal) as String
        apiInterface.getCard(authorizationHeader, cardId).enqueue(createSimpleCallback(liveData) as Callback<CardResponse<List<Limit?>>>)

        return liveData
    }

    /** @hide*/
    enum class Params {
        CARD_ID
    }
}
