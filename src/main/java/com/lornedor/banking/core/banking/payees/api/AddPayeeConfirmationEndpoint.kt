/*
 * Sends an add-payee request through AddPayeeConfirmationAPI and passes the outcome to the given
 * LiveData through the base-class callback.
 */
package com.lornedor.banking.core.banking.payees.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.transfer.api.networkentities.AddPayeeRequest
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentsDetailsResponse
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class AddPayeeConfirmationEndpoint(params: List<*>) : APIService(params) {
    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any>
    ): MutableLiveData<Any> {
        // The body is read at ADD_PAYEE_REQUEST's ordinal, so it must be at index 0. A null
        // authorization header fails the !! before any request is built.
        retrofit.create(AddPayeeConfirmationAPI::class.java).addPayee(
            getAuthorizationHeader()!!,
            endpoints?.get(Param.ADD_PAYEE_REQUEST.ordinal) as AddPayeeRequest
        ).enqueue(createSimpleCallback(liveData) as Callback<PaymentsDetailsResponse>)
        // The same LiveData is returned at once, and the response arrives later through the
        // enqueued callback.
        return liveData
    }

    enum class Param {
        ADD_PAYEE_REQUEST
    }
}
