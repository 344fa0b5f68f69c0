/*
 * Starts the asynchronous single-loan request and returns the given liveData at once; the callback
 * built from liveData and singleLiveEvent receives the result later.
 */
package com.lornedor.banking.core.banking.loans.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit

class GetLoanByIdEndpoint(params: List<*>) : APIService(params) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<*> {
        val authorization = authorizationHeader
        val api: GetLoanByIdAPI = retrofit.create(GetLoanByIdAPI::class.java)
        // Params.LOAN_ID's ordinal picks the id's position in params; a missing or non-String
        // value makes this cast throw before any request.
        val loanId: String = endpoints?.get(Params.LOAN_ID.ordinal) as String
        // The !! throws when authorizationHeader is null.
        val call: Call<LoansResponseData> = api.getLoan(authorization!!, loanId)
        val callback: Callback<LoansResponseData> =
            createCallback(liveData, singleLiveEvent) as Callback<LoansResponseData>
        call.enqueue(callback)
        return liveData
    }

    enum class Params {
        LOAN_ID
    }
}
