/*
 * Fetches a payment's status. It reads the payment id from the parameter list, creates the status
 * API and enqueues the GET. The simple callback then posts the PaymentStatusResponse into the
 * LiveData, which the method hands back straight away.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentStatusResponse
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Implements the retrieve payment status endpoint.
 * Required parameters:
 *   GetPaymentStatusEndpoint.Param.ID
 */
public class GetPaymentStatusEndpoint(params: List<Any?>) : APIService(params) {
    enum class Param {
        ID
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val bearerToken = authorizationHeader
        val paymentId = endpoints?.get(Param.ID.ordinal) as String

        val service = retrofit.create(GetPaymentStatusEndpointAPI::class.java)
        // The token is asserted non-null, so a missing authorization header throws before the
        // request is made.
        service.getPaymentStatus(bearerToken!!, paymentId).enqueue(createSimpleCallback(liveData) as Callback<PaymentStatusResponse>)
        return liveData
    }
}
