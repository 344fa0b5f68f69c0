/*
 * Starts the asynchronous loan-rename PATCH and returns the given liveData at once; unlike the
 * single-loan fetch, the result goes through createSimpleCallback, so singleLiveEvent is not used.
 */
package com.lornedor.banking.core.banking.loans.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Retrofit

class UpdateLoanNameEndpoint(params: List<*>) : APIService(params) {

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<*> {
        val authorization = authorizationHeader
        val api: UpdateLoanNameAPI = retrofit.create(UpdateLoanNameAPI::class.java)
        // Position 0 must be the loan id String and position 1 an already built RequestBody, per
        // the Params ordinals; otherwise the casts throw before sending.
        val loanId: String = endpoints?.get(Params.LOAN_ID.ordinal) as String
        val newName: RequestBody = endpoints?.get(Params.NEW_NAME.ordinal) as RequestBody
        val call: Call<LoansResponseData> = api.updateLoanName(authorization!!, loanId, newName)
        val callback: Callback<LoansResponseData> =
            createSimpleCallback(liveData) as Callback<LoansResponseData>
        call.enqueue(callback)
        return liveData
    }

    enum class Params {
        LOAN_ID,
        NEW_NAME
    }
}
