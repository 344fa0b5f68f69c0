/*
 * Updates an account goal from a positional parameter list. The goal id and the request body are
 * read out of endpoints by PARAM ordinal, and the PUT is enqueued so the method returns before the
 * server answers.
 */
package com.lornedor.banking.core.banking.accounts.api.goals

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.api.networkentities.PutAccountGoalRequest
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Update an account's goal
 */
class PutAccountGoalEndpoint(parameters: List<Any>) : APIService(parameters) {
        /**
         * Order here fixes list positions: ID at index 0 and PUT_ACCOUNT_GOAL_REQUEST at index 1,
         * so callers must build the list in that order.
         */
        enum class PARAM {
                ID,
                PUT_ACCOUNT_GOAL_REQUEST
        }

    override fun createLegacyLiveData(
            retrofit: Retrofit,
            liveData: MutableLiveData<*>
    ): MutableLiveData<*> {

        val token = authorizationHeader
        val call = retrofit.create(PutAccountGoalAPI::class.java)
                .putAccountGoal(
                        token!!,
                        endpoints?.get(PARAM.ID.ordinal) as String,
                        endpoints?.get(PARAM.PUT_ACCOUNT_GOAL_REQUEST.ordinal) as PutAccountGoalRequest
                )
        call.enqueue(createSimpleCallback(liveData) as Callback<AccountGoalResponse>)
        return liveData
    }
}
