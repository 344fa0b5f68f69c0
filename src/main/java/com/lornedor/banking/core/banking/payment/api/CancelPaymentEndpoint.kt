/*
 * Cancels a payment as a confirmable operation. createEventLiveData builds the Retrofit API, sends
 * the stored request asynchronously and returns the given live data at once, before any response
 * arrives, and the result reaches it later through the callback from createCallback.
 */
package com.lornedor.banking.core.banking.payment.api

import androidx.lifecycle.MutableLiveData

import com.lornedor.banking.core.banking.payment.controller.networkentities.PaymentCancelRequest
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService

import retrofit2.Retrofit

class CancelPaymentEndpoint(
    private val paymentCancelRequest: PaymentCancelRequest,
    manager: ConfirmableActionManager
) : ConfirmableService(null, manager) {

    override fun createEventLiveData(retrofit: Retrofit, mutableLiveData: MutableLiveData<*>, singleLiveEvent: SingleLiveEvent<*>): MutableLiveData<*>? {
        val token = authorizationHeader

        val cancelPaymentAPI = retrofit.create(CancelPaymentAPI::class.java)
        // authorizationHeader must be non-null here, because !! throws NullPointerException before
        // any request is sent.
        cancelPaymentAPI.cancelPayment(token!!, paymentCancelRequest).enqueue(createCallback(mutableLiveData))
        return mutableLiveData
    }
}
