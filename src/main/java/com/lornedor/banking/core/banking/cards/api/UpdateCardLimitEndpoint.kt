/*
 * Sends a card limit update as a confirmable operation. It unpacks the flow, amount body, card id
 * and limit id from endpoints by their Params positions and enqueues the PUT with createCallback.
 */
package com.lornedor.banking.core.banking.cards.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit

class UpdateCardLimitEndpoint(params : List<*>,
                              manager: ConfirmableActionManager) : ConfirmableService(params, manager)
{

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        endpoints?.let {
            val apiInterface = retrofit.create(UpdateCardLimitApi::class.java)
            apiInterface.updateCardLimit(
                    retrieveAndBuildTokenHeader(),
                    it[Params.FLOW.ordinal] as String,
                    it[Params.REQUEST.ordinal] as PersonalisedAmount,
                    it[Params.CARD_ID.ordinal] as String,
                    it[Params.LIMIT_ID.ordinal] as String).enqueue(createCallback(liveData))
        }

        return liveData
    }

    /** @hide */
    enum class Params {
        /**
         * Positions in endpoints follow this order, so FLOW is index 0, REQUEST is 1, CARD_ID is 2
         * and LIMIT_ID is 3. Reordering these constants shifts every lookup.
         */
        FLOW,
        REQUEST,
        CARD_ID,
        LIMIT_ID
    }
}
