/*
 * Submits payment details for confirmation. The request object is taken from the parameter list
 * and posted through PaymentConfirmationAPI. The simple callback then writes the
 * PaymentsDetailsResponse into the LiveData, which is returned while the call is still in flight.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import retrofit2.Callback
import retrofit2.Retrofit

class PaymentConfirmationEndpoint(params: List<Any?>) : APIService(params) {
    enum class Param {
        PAYMENT_DETAILS_REQUEST
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val bearerToken = authorizationHeader
        // The single parameter must be a PaymentsDetailsRequest; any other value, or a missing
        // list, makes the cast throw.
        val paymentDetailsRequest = endpoints?.get(Param.PAYMENT_DETAILS_REQUEST.ordinal) as PaymentsDetailsRequest

        val service = retrofit.create(PaymentConfirmationAPI::class.java)
        service.confirmPaymentDetails(bearerToken!!,paymentDetailsRequest).enqueue(createSimpleCallback(liveData) as Callback<PaymentsDetailsResponse>)
        return liveData
    }
}
