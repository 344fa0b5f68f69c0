/*
 * Requests the user list of one customer and delivers the parsed CustomerUsers asynchronously into
 * the supplied liveData. It returns that liveData before the response arrives.
 */
package com.lornedor.foundation.sme.manageteam.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetCustomerUsersEndpoint(private val customerId: String) : APIService(emptyList()) {

    override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<Any?>
    ): MutableLiveData<Any?> {
        // The non-null assertion throws if authorizationHeader has not been set before this runs.
        val token = authorizationHeader!!
        val call =
            retrofit.create(ManageTeamApi::class.java).getCustomerUsers(
                bearerToken = token,
                customerId = customerId
            )
        // The cast matches the generic callback to the Call<CustomerUsers> returned by
        // getCustomerUsers.
        call.enqueue(createSimpleCallback(liveData) as Callback<CustomerUsers>)

        return liveData
    }
}
