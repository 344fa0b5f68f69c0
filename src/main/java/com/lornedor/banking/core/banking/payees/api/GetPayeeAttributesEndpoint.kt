/*
 * Fetches the add-payee stage attributes for a payment type id and delivers the parsed
 * AttributesResponse to the LiveData.
 */
package com.lornedor.banking.core.banking.payees.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import com.lornedor.foundation.data.network.APIService
import retrofit2.Callback
import retrofit2.Retrofit

class GetPayeeAttributesEndpoint(params: List<*>) : APIService(params) {
    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any>
    ): MutableLiveData<Any> {
        val authorization = getAuthorizationHeader()
        // The payment type id is read from index 0 of the params list. A null or non-String entry
        // makes the cast throw.
        val id = endpoints?.get(Param.ID.ordinal) as String
        retrofit.create(GetPayeeAttributesEndpointAPI::class.java)
            .getPayeeAttributes(authorization!!, id)
            .enqueue(createSimpleCallback(liveData) as Callback<AttributesResponse>)
        return liveData
    }

    enum class Param {
        ID
    }
}
