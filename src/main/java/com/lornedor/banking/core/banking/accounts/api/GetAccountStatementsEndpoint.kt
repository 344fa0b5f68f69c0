/*
 * Asks the server for the statements of one account and delivers the answer through the caller's
 * LiveData. The account id is read from the inherited `endpoints` list at the index given by
 * `Param`. The Retrofit call is queued in the background, so the LiveData returned here has no
 * value yet when it comes back.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.banking.core.banking.accounts.api.networkentities.AccountStatement
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetAccountStatementsEndpoint(private val parameters: List<Any?>) : APIService(parameters) {

    enum class Param {
        ACCOUNT_ID
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>
    ): MutableLiveData<*> {
        val requestAPI = retrofit.create(AccountStatementsAPI::class.java)

        val authorizationHeader = retrieveAndBuildTokenHeader()
        // `endpoints` must be non-null and hold a String at index 0 (ACCOUNT_ID). Otherwise the
        // `as String` cast throws before any request is made.
        val accountId = endpoints?.get(Param.ACCOUNT_ID.ordinal) as String

        val userAccountResponseCall = requestAPI.getStatements(authorizationHeader, accountId)


        val userAccountCallBack = createSimpleCallback(liveData)
        // The callback comes from `createSimpleCallback`, so it is cast to the statement-list type
        // that `getStatements` returns.
        userAccountResponseCall.enqueue(userAccountCallBack as Callback<List<AccountStatement>>)
        return liveData
    }

    val endpointName: String = "GetAccountStatementsEndpoint"

}
