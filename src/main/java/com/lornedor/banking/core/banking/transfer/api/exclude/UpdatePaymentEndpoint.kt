/*
 * APIService that updates a payment. It reads the id and request body by position from the
 * endpoint params, calls UpdatePaymentAPI with the authorization header, and enqueues the call
 * asynchronously. The result is delivered to the given LiveData through the simple callback.
 */
package com.lornedor.banking.core.banking.transfer.api.exclude

import androidx.lifecycle.MutableLiveData

import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.foundation.data.network.APIService

import retrofit2.Callback
import retrofit2.Retrofit

class UpdatePaymentEndpoint(params: List<Any?>) : APIService(params) {

    /**
     * The ordinals are the list positions: ID reads index 0 and PAYMENT_DETAILS_REQUEST reads
     * index 1, so callers must build params in that order.
     */
    enum class Param {
        ID, PAYMENT_DETAILS_REQUEST
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any>): MutableLiveData<Any> {
        // The !! at the call below throws if no authorization header is set.
        val token = this.authorizationHeader
        // The cast throws if endpoints is null or the entry at this position is not a String.
        val id = this.endpoints?.get(Param.ID.ordinal) as String
        val data = this.endpoints?.get(Param.PAYMENT_DETAILS_REQUEST.ordinal) as PaymentsDetailsRequest
        retrofit.create(UpdatePaymentAPI::class.java)
                .updatePayment(token!!, data, id)
                .enqueue(createSimpleCallback(liveData) as Callback<PaymentsDetailsResponse>)
        // The LiveData is returned before the request finishes and is filled when the callback
        // runs.
        return liveData
    }
}
