/*
 * Sends an update for an existing payee through PayeeUpdateAPI, taking both the payee id and the
 * request body from the params list.
 */
package com.lornedor.banking.core.banking.payees.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class UpdatePayeeEndpoint(params: List<*>) : APIService(params) {
    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any>
    ): MutableLiveData<Any> {
        val authorization = getAuthorizationHeader()
        val id = endpoints?.get(Param.ID.ordinal) as String
        // Params are read by enum ordinal, so the list must hold the id String at index 0 and the
        // AddPayeeRequest at index 1. Swapping them makes a cast throw.
        val addPayeeRequest =
            endpoints?.get(Param.ADD_PAYEE_REQUEST.ordinal) as AddPayeeRequest
        // The authorization header is forced non-null before the call is built. The typed callback
        // comes from a cast of createSimpleCallback that is not checked at runtime.
        retrofit.create(PayeeUpdateAPI::class.java)
            .updatePayee(authorization!!, addPayeeRequest, id)
            .enqueue(createSimpleCallback(liveData) as Callback<PaymentsDetailsResponse>)
        // The LiveData is returned immediately, and the response reaches it asynchronously.
        return liveData
    }

    enum class Param {
        ID, ADD_PAYEE_REQUEST
    }
}
