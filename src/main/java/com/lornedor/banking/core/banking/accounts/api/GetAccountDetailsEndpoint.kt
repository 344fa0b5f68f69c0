/*
 * Fetches one account by the ID given to the constructor and passes no params to APIService.
 * createEventLiveData enqueues AccountsAPI.getAccount and hands both the LiveData and the
 * single-shot event to the callback.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class GetAccountDetailsEndpoint(
    private val id: String
) : APIService(null) {
    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val bearer = retrieveAndBuildTokenHeader()
        val apiService = retrofit.create(AccountsAPI::class.java)
        // The !! throws if no token header could be built, before any request is made.
        val accountDetailsCall = apiService.getAccount(bearer!!, id)
        @Suppress("UNCHECKED_CAST")
        accountDetailsCall.enqueue(createCallback(liveData, singleLiveEvent) as Callback<Account>)
        return liveData
    }
}
