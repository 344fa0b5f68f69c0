/*
 * Creates an account goal from a positional parameter list. The request body is read from
 * endpoints at the ordinal of POST_ACCOUNT_GOAL_REQUEST and paired with the inherited
 * authorization header. The call is then enqueued, so the method returns before the server
 * answers.
 */
package com.lornedor.banking.core.banking.accounts.api.goals

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountGoalResponse
import com.lornedor.banking.core.banking.accounts.api.networkentities.PostAccountGoalRequest
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Register a new account goal
 */
class PostAccountGoalEndpoint(parameters: List<Any>) : APIService(parameters) {

        /**
         * Ordinals give list positions, so POST_ACCOUNT_GOAL_REQUEST means index 0; adding a
         * constant ahead of it would shift where the body is read.
         */
        enum class PARAM {
                POST_ACCOUNT_GOAL_REQUEST
        }

        override fun createLegacyLiveData(
                retrofit: Retrofit,
                liveData: MutableLiveData<*>
        ): MutableLiveData<*> {

                val token = authorizationHeader
                val call = retrofit.create(PostAccountGoalAPI::class.java)
                        .postAccountGoal(
                                token!!, endpoints?.get(PARAM.POST_ACCOUNT_GOAL_REQUEST.ordinal) as PostAccountGoalRequest
                        )
                call.enqueue(createSimpleCallback(liveData) as Callback<AccountGoalResponse>)
                return liveData
        }
}
