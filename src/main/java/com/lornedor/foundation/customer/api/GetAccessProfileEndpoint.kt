/*
 * Fetches the access profiles of one user asynchronously and delivers the parsed list through the
 * callback built by APIService.
 */
package com.lornedor.foundation.customer.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.configuration.FoundationConfigurationDTO.AccessProfile
import retrofit2.Callback
import retrofit2.Retrofit

class GetAccessProfileEndpoint(private val userId: String) : APIService(emptyList()) {

    override fun createEventLiveData(retrofit: Retrofit, liveData: MutableLiveData<Any?>, singleLiveEvent: SingleLiveEvent<Any?>): MutableLiveData<Any?> {
        val authorization = getAuthorizationHeader()
        // apply scopes create to the Retrofit instance, and the result of apply is not used.
        retrofit.apply {
            val apiInterface = create(AccountsAPI::class.java)
            val call = apiInterface.getAccessProfiles(authorization!!, userId)
            // The callback is cast to the list type that getAccessProfiles returns.
            val callback = createCallback(liveData, singleLiveEvent) as Callback<List<AccessProfile>>
            call.enqueue(callback)
        }
        return liveData
    }
}
