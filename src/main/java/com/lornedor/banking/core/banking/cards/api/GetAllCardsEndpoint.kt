/*
 * Fetches the member's cards, either all of them or only those of one account, and delivers the
 * list to the given LiveData through the simple callback.
 */
package com.lornedor.banking.core.banking.cards.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.cards.api.networkentities.CardResponse
import com.lornedor.foundation.data.network.APIService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit

class GetAllCardsEndpoint(params : List<*>?) : APIService(params)
{
    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        val authorizationHeader = retrieveAndBuildTokenHeader()
        val apiInterface = retrofit.create(CardsAPI::class.java)
        // Without an account id all cards of the member are requested
        val request: Call<List<CardResponse<List<String>>>> = (endpoints?.get(Params.ACCOUNT_ID.ordinal) as String?)?.let {
            apiInterface.getCardsByAccount(authorizationHeader, it) }?: apiInterface.getCards(authorizationHeader)
        request.enqueue(createSimpleCallback(liveData) as Callback<List<CardResponse<List<String>>>>)

        return liveData
    }

    /** @hide */
    enum class Params {
        ACCOUNT_ID
    }
}
