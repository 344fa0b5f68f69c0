/*
 * Fetches one term deposit's details asynchronously. createEventLiveData builds the API from the
 * supplied Retrofit, enqueues the call with the id and customer id given at construction, and
 * returns the same liveData it received, which the callback from createSimpleCallback fills later.
 * APIService gets null params because all inputs come through the constructor.
 */
package com.lornedor.banking.core.banking.product.termdeposit.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class GetTermDepositDetailsByIdEndPoint(
    private val termDepositId: String,
    private val customerId: String?
) : APIService(null) {
    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val authorizeHeader = authorizationHeader
        val api = retrofit.create(GetTermDepositDetailsByIdAPI::class.java)
        // authorizationHeader must be set by now, or the !! throws NullPointerException before any
        // request is made.
        val call = api.getTermDepositDetails(authorizeHeader!!, termDepositId, customerId)
        val simpleCallback = createSimpleCallback(liveData) as Callback<GetTermDepositDetailResponse>
        call.enqueue(simpleCallback)
        return liveData
    }

}
