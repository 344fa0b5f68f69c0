/*
 * Fetches the available payment types, optionally narrowed by a tag and a future-transfer flag
 * taken from the parameter list. It enqueues the GET with a simple callback that fills the
 * returned LiveData.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesResponse
import retrofit2.Callback
import retrofit2.Retrofit

/**
 * Implements the retrieve payment types endpoint.
 * Optional parameters:
 *   GetPaymentTypesEndpoint.Param.TAG
 *   GetPaymentTypesEndpoint.Param.FROM_FUTURE_PAYMENTS
 */
class GetPaymentTypesEndpoint(params: List<Any?>) : APIService(params) {
    enum class Param {
        TAG,
        FROM_FUTURE_PAYMENTS
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        // The tag slot may hold null; Retrofit leaves a null @Query out of the URL, so the request
        // then carries no tag filter.
        val tag = endpoints?.get(Param.TAG.ordinal) as String?
        val futureTransferAllowed = if (Param.FROM_FUTURE_PAYMENTS.ordinal < endpoints?.size ?: 0) {
            endpoints?.get(Param.FROM_FUTURE_PAYMENTS.ordinal) as? Boolean
        } else {
            null
        }
        val bearerToken = authorizationHeader

        val service = retrofit.create(GetPaymentTypesEndpointAPI::class.java)
        service.getPaymentTypes(bearerToken!!, tag, futureTransferAllowed).enqueue(createSimpleCallback(liveData) as Callback<PaymentTypesResponse>)
        return liveData
    }
}
