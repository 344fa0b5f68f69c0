/*
 * Fetches the list of SMERoles over Retrofit and reports the outcome through the given event and
 * error LiveData, using the inherited callback.
 */
package com.lornedor.foundation.sme.invite.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.sme.invite.SMERoles
import retrofit2.Callback
import retrofit2.Retrofit

internal class GetSMERolesEndPoint() : APIService(emptyList()) {
    override fun createEventLiveData(
        retrofit: Retrofit,
        event: MutableLiveData<Any?>,
        error: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val header = authorizationHeader
        val apiService = retrofit.create(SMERolesApi::class.java)
        // authorizationHeader must be non-null here, or the !! throws before the request is
        // queued.
        val apiRequest = apiService.fetchRoles(header!!)
        apiRequest.enqueue(createCallback(event, error) as Callback<List<SMERoles>>)
        return event
    }

}
