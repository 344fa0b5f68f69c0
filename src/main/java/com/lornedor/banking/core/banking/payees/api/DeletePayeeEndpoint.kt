/*
 * Deletes a payee by id as a ConfirmableService, issuing the request from createEventLiveData.
 */
package com.lornedor.banking.core.banking.payees.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit

class DeletePayeeEndpoint(params: List<*>, manager: ConfirmableActionManager) :
    ConfirmableService(
        params,
        manager
    ) {
    /**
     * The outcome goes through createCallback into liveData. That same liveData is returned right
     * away while the request runs.
     */
    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any>,
        singleLiveEvent: SingleLiveEvent<Any?>
    ): MutableLiveData<Any> {
        val authorization = getAuthorizationHeader()
        // Param.ID has ordinal 0, so the id must be the first entry in params and must be a
        // String, or the cast throws.
        val id = endpoints?.get(Param.ID.ordinal) as String
        retrofit.create(DeletePayeeAPI::class.java).deletePayee(authorization!!, id)
            .enqueue(createCallback(liveData))
        return liveData
    }

    enum class Param {
        ID
    }
}
