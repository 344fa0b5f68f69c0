/*
 * Sends the required-action PUT built from a RequiredActionRequest asynchronously. The result
 * reaches the caller only through the LiveData passed in, which is returned at once.
 */
package com.lornedor.foundation.auth.domain.interfaces

import androidx.lifecycle.MutableLiveData

import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.auth.ExecuteRequiredActionResponse
import com.lornedor.foundation.data.network.entity.auth.RequiredActionRequest

import retrofit2.Callback
import retrofit2.Retrofit

class ExecuteRequiredActionEndPoint(
    private val request: RequiredActionRequest
) : APIService(emptyList()) {

    public override fun createLegacyLiveData(
        retrofit: Retrofit,
        liveData: MutableLiveData<*>
    ): MutableLiveData<*> {
        // The header comes from APIService; the !! below throws before any request is sent if it
        // is null.
        val authorizationHeader = getAuthorizationHeader()
        // The unchecked cast is not verified at runtime, so a mismatched callback type surfaces
        // only when a response is delivered.
        @Suppress("UNCHECKED_CAST")
        retrofit.create(ExecuteRequiredActionApi::class.java).executeRequiredAction(
            authorizationHeader!!,
            request.path,
            request.action,
            request.lifeSpan,
            request.redirectUrl
        ).enqueue(createSimpleCallback(liveData) as Callback<ExecuteRequiredActionResponse>)
        // Returns before the call completes; observers see the result once the enqueued callback
        // fills this LiveData.
        return liveData
    }
}
