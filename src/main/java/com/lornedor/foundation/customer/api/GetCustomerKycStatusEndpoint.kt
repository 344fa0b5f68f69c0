/*
 * Fetches the KYC status of a given customer id and posts it through the APIService callback into
 * the supplied LiveData.
 */
package com.lornedor.foundation.customer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.customer.CustomerKycStatusDto
import retrofit2.Callback
import retrofit2.Retrofit

class GetCustomerKycStatusEndpoint(private val customerId: String) : APIService(emptyList()) {

    init {
        // Tells the base class to expect CustomerKycStatusDto, which matches the Call type cast
        // below.
        setServiceClass(CustomerKycStatusDto::class.java)
    }

    override fun createEventLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>, singleLiveEvent: SingleLiveEvent<Any?>): MutableLiveData<Any?> {
        val authorization = getAuthorizationHeader()
        val apiInterface = retrofit.create(AccountsAPI::class.java)
        // customerId fills the {id} path segment, and a null authorization header throws here
        // before the call is made.
        val call = apiInterface.getCustomerKycStatus(authorization!!, customerId)
        val callback = createCallback(liveData, singleLiveEvent) as Callback<CustomerKycStatusDto>
        call.enqueue(callback)

        return liveData
    }
}
