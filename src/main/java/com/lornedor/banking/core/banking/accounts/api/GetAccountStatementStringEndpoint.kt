/*
 * Downloads one statement's raw content. createEventLiveData takes the account ID and the
 * statement reference ID from the positional endpoints list and enqueues
 * AccountStatementStringAPI.getStatementContent with the token header. It hands both the LiveData
 * and the single-shot event to the callback.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import okhttp3.ResponseBody
import retrofit2.Callback
import retrofit2.Retrofit

class GetAccountStatementStringEndpoint(
    private val parameters: MutableList<Any?>
) : APIService(parameters) {
    private val TAG = "GetAccountStatementStringEndpoint"

    /**
     * Ordinals index the params list: the account ID goes at 0 and the statement reference ID at
     * 1.
     */
    enum class Param {
        ACCOUNT_ID,
        STATEMENT_REF_ID
    }

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val apiService = retrofit.create(AccountStatementStringAPI::class.java)
        val authorizationHeader: String = retrieveAndBuildTokenHeader()
        // If endpoints is null, casting null to String throws, so the list must be supplied.
        val accountId = endpoints?.get(Param.ACCOUNT_ID.ordinal) as String
        val statementId = endpoints?.get(Param.STATEMENT_REF_ID.ordinal) as String

        val call: retrofit2.Call<ResponseBody> = apiService.getStatementContent(
            bearerToken = authorizationHeader,
            accountId = accountId,
            statementId = statementId
        )
        @Suppress("UNCHECKED_CAST")
        call.enqueue(createCallback(liveData, singleLiveEvent) as Callback<ResponseBody>)
        return liveData
    }
}
