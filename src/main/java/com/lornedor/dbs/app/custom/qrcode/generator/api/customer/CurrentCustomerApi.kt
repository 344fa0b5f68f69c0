/*
 * Fetches the current customer using the fixed include list below. createEventLiveData builds the
 * endpoint from the given Retrofit and enqueues the request asynchronously. It returns the same
 * liveData at once, and the outcome goes to the callback that createCallback builds for liveData
 * and singleLiveEvent.
 */
package com.lornedor.dbs.app.custom.qrcode.generator.api.customer

import androidx.lifecycle.MutableLiveData

import com.lornedor.dbs.app.custom.billpayment.entities.CustomerResponse
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService

import retrofit2.Callback
import retrofit2.Retrofit

class CurrentCustomerApi : APIService(emptyList()) {
    private val includeFields = "legal_entity.user,legal_entity.address"

    init {
        setServiceClass(CustomerResponse::class.java)
    }

    override fun createEventLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>,
        singleLiveEvent: SingleLiveEvent<*>
    ): MutableLiveData<*> {
        // Throws IllegalStateException before any request is built if no authorization header is
        // set.
        val bearerToken = checkNotNull(authorizationHeader)
        val endpoint = retrofit.create(CurrentCustomerApiEndPoint::class.java)
        val call = endpoint.getCurrentCustomer(bearerToken, includeFields)

        // The unchecked cast binds the shared callback to the CustomerResponse type that this call
        // produces.
        call.enqueue(createCallback(liveData, singleLiveEvent) as Callback<CustomerResponse>)

        return liveData
    }
}
