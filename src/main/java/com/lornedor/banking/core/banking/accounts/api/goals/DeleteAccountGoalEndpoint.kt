/*
 * Builds and enqueues the goal-delete request, taking the goal id from the constructor instead of
 * from a parameter list. enqueue runs asynchronously, so the method hands back the caller's own
 * liveData before the request finishes.
 */
package com.lornedor.banking.core.banking.accounts.api.goals

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

/***
 * Delete a specific account goal
 */
class DeleteAccountGoalEndpoint(id: String) : APIService(emptyList()) {
    private val goalId = id
    override fun createEventLiveData(
            retrofit: Retrofit,
            liveData: MutableLiveData<*>,
            singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<*> {

        val token = authorizationHeader
        // The !! throws NullPointerException when authorizationHeader is null, so no request is
        // sent in that case.
        val call = retrofit.create(DeleteAccountGoalAPI::class.java)
                .deleteAccountGoal(token!!, goalId)
        call.enqueue(createSimpleCallback(liveData) as Callback<Unit>)
        return liveData
    }
}
