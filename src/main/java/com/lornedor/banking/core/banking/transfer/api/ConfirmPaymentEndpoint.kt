/*
 * Confirms a payment as a confirmable operation. The endpoint reads the payment id from its
 * parameter list, builds the Retrofit API and enqueues the PUT. The callback from createCallback
 * then writes the result into the given LiveData, which is returned at once, before the call
 * completes.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Retrofit

/**
 * Implements the confirm payment endpoint.
 * Required parameters:
 *   ConfirmPaymentEndpoint.Param.ID
 */
public class ConfirmPaymentEndpoint(params: List<Any?>, manager: ConfirmableActionManager) : ConfirmableService(params, manager) {
    enum class Param {
        ID
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val bearerToken = authorizationHeader
        // The id sits at the index of Param.ID's ordinal; the cast throws if that slot or the
        // whole list is missing, or if it is not a String.
        val confirmPaymentId = endpoints?.get(Param.ID.ordinal) as String

        val service = retrofit.create(ConfirmPaymentAPI::class.java)
        // The version header is fixed at "v2", and the token is asserted non-null, so a missing
        // authorization header throws here before any request is sent.
        service.confirmPayment(bearerToken!!, "v2", confirmPaymentId).enqueue(createCallback(liveData))
        return liveData
    }
}
