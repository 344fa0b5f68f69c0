/*
 * Places a chequebook order for one account and delivers the server's answer through the caller's
 * LiveData. The account id and the request object are read by position from the inherited
 * `endpoints` list. The order of the `Param` entries gives each index, and the call is queued in
 * the background.
 */
package com.lornedor.banking.core.banking.accounts.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.accounts.api.networkentities.OrderChequebookRequest
import com.lornedor.foundation.data.network.APIService
import com.lornedor.banking.core.banking.accounts.api.networkentities.OrderChequebookResponse
import retrofit2.Callback
import retrofit2.Retrofit

internal class OrderChequebookEndpoint(params: List<Any?>) : APIService(params) {

    enum class Param {
        ID, ORDER_CHEQUEBOOK_REQUEST
    }

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>
    ): MutableLiveData<*> {
        // When `endpoints` is null, no request is sent and the LiveData comes back unchanged, so
        // its observers receive nothing.
        if (endpoints != null) {
            val orderChequeBookApi = retrofit.create(OrderChequebookAPI::class.java)

            val authorizationHeader = retrieveAndBuildTokenHeader()
            // Index 0 (ID) must be a String and index 1 (ORDER_CHEQUEBOOK_REQUEST) an
            // `OrderChequebookRequest`. Otherwise the casts throw. Reordering `Param` changes
            // which entry is read.
            val id = endpoints!![Param.ID.ordinal] as String
            val orderChequeBookRequest = endpoints!![Param.ORDER_CHEQUEBOOK_REQUEST.ordinal] as OrderChequebookRequest

            val orderChequebookCall = orderChequeBookApi.orderChequebook(authorizationHeader, id, orderChequeBookRequest)

            val updateLiveDataCallback = createSimpleCallback(liveData)
            orderChequebookCall.enqueue(updateLiveDataCallback as Callback<OrderChequebookResponse>)
        }

        return liveData

    }


}
