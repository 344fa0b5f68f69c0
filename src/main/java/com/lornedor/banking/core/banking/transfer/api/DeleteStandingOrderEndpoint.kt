/*
 * Deletes a standing order as a confirmable operation by patching the payment's status. It reads
 * the id and the status from the parameter list, wraps the status in a request body and enqueues
 * the PATCH. The createCallback callback delivers the outcome into the LiveData, which is returned
 * straight away.
 */
package com.lornedor.banking.core.banking.transfer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import com.lornedor.foundation.data.network.entity.Resource
import retrofit2.Retrofit

/**
 * Implements the delete standing order endpoint.
 * Required parameters:
 *   DeleteStandingOrderEndpoint.Param.ID
 *   DeleteStandingOrderEndpoint.Param.STATUS
 */
public class DeleteStandingOrderEndpoint(params: List<Any?>, manager: ConfirmableActionManager) : ConfirmableService(params, manager) {
    enum class Param {
        ID,
        STATUS
    }

    override fun createLegacyLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>): MutableLiveData<Any?> {
        val bearerToken = authorizationHeader
        // A missing or non-String id or status raises an IllegalArgumentException with a named
        // message, where the other endpoints here fail on the cast.
        val deleteStandingOrderId = endpoints?.get(Param.ID.ordinal) as? String
            ?: throw IllegalArgumentException("ID must not be null")
        val status = endpoints?.get(Param.STATUS.ordinal) as? String
            ?: throw IllegalArgumentException("Status must not be null")

        val body = DeleteStandingOrderRequest(status)
        val service = retrofit.create(DeleteStandingOrderAPI::class.java)
        // The version header is fixed at "v2" and the token is asserted non-null, as in the
        // confirm endpoint.
        service.deleteStandingOrder(bearerToken!!, "v2", deleteStandingOrderId, body).enqueue(createCallback(liveData))
        return liveData
    }
}
