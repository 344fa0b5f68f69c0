/*
 * Confirms a payee whose id comes from params, as a ConfirmableService built with a
 * ConfirmableActionManager.
 */
package com.lornedor.banking.core.banking.payees.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableService
import retrofit2.Retrofit

class ConfirmPayeeEndpoint(params: List<*>, manager: ConfirmableActionManager) :
    ConfirmableService(
        params,
        manager
    ) {
    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any>
    ): MutableLiveData<Any> {
        val authorization = getAuthorizationHeader()
        // The id must be a String at index 0, which matches Param.ID's ordinal; otherwise the cast
        // throws.
        val id = endpoints?.get(Param.ID.ordinal) as String
        // The version header is fixed to "v2", and the callback comes from createCallback.
        retrofit.create(ConfirmPayeeAPI::class.java).confirmPayee(authorization!!, "v2", id)
            .enqueue(createCallback(liveData))
        return liveData
    }

    enum class Param {
        ID
    }
}
