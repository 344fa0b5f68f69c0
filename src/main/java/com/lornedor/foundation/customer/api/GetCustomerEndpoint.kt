/*
 * Requests the customer record of the current user and posts the result into the LiveData supplied
 * by APIService.
 */
package com.lornedor.foundation.customer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.customer.CustomerDto
import retrofit2.Callback
import retrofit2.Retrofit

class GetCustomerEndpoint : APIService(emptyList()) {

    init {
        // Registers CustomerDto as the expected response type with the base class before any
        // request is made.
        setServiceClass(CustomerDto::class.java)
    }

    override fun createEventLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>, singleLiveEvent: SingleLiveEvent<Any?>): MutableLiveData<Any?> {
        val authorization = getAuthorizationHeader()
        val apiInterface = retrofit.create(AccountsAPI::class.java)
        val call = apiInterface.getCurrentCustomer(authorization!!)
        val callback = createCallback(liveData, singleLiveEvent) as Callback<CustomerDto>
        call.enqueue(callback)

        // Returned before the call completes; the callback updates it later.
        return liveData
    }
}
