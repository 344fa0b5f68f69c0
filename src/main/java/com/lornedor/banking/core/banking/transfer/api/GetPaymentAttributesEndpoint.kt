/*
 * Fetches the add-payment-details attributes for a payment type by reading its id from the
 * parameter list and enqueuing the GET. The callback from createSimpleCallback is cast to the
 * API's callback type and writes the response into the LiveData. That LiveData is returned before
 * the call completes.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Implements the retrieve payment attributes endpoint.
 * Required parameters:
 *   GetPaymentAttributesEndpoint.Param.ID
 */
public class GetPaymentAttributesEndpoint(params: List<Any?>) : APIService(params) {
    enum class Param {
        ID
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val bearerToken = authorizationHeader
        // The slot at Param.ID's ordinal is used as the payment type id in the request path; a
        // missing or non-String value makes the cast throw.
        val paymentId = endpoints?.get(Param.ID.ordinal) as String

        val service = retrofit.create(GetPaymentAttributesEndpointAPI::class.java)
        service.getPaymentAttributes(bearerToken!!, paymentId).enqueue(createSimpleCallback(liveData) as Callback<AttributesResponse>)
        return liveData
    }
}
