/*
 * Requests a card's secrets as a typed FlowsCardSecretsResponse through the simple callback,
 * unlike the confirmable variant, which returns a raw body. An optional action id is sent as a
 * query parameter.
 */
package com.lornedor.banking.core.banking.cards.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardSecretsResponse
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class GetCardSecretsEndpoint(params: List<*>) : APIService(params) {

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        endpoints?.let{ strings ->
            val apiInterface = retrofit.create(GetCardSecretsApi::class.java)
            apiInterface.getCardSecretsByAction(retrieveAndBuildTokenHeader(),
                strings[GetCardSecretsEndpoint.Param.CARD_ID.ordinal] as String,
                strings [GetCardSecretsEndpoint.Param.ACTION_ID.ordinal] as String?
            ).enqueue(createSimpleCallback(liveData) as Callback<FlowsCardSecretsResponse>)
        }

        return liveData
    }

    enum class Param {
        CARD_ID,
        ACTION_ID
    }
}
