/*
 * Posts a user invitation for a customer, turning the JSONObject it was built with into the
 * request body. The response is reported through the event and error LiveData via the inherited
 * callback.
 */
package com.lornedor.foundation.sme.invite.data.api

import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.data.network.APIService
import com.lornedor.foundation.data.network.entity.sme.invite.SendUserInviteResponse
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import retrofit2.Callback
import retrofit2.Retrofit

internal class SendUserInviteEndPoint(
    private val customerId: String,
    private val request: JSONObject
) : APIService(emptyList()) {
    override fun createEventLiveData(
        retrofit: Retrofit,
        event: MutableLiveData<Any?>,
        error: SingleLiveEvent<Any?>
    ): MutableLiveData<Any?> {
        val header = authorizationHeader
        val apiService = retrofit.create(SendUserInviteApi::class.java)
        // The JSON is encoded as UTF-8 with a JSON media type, so the body is exactly
        // request.toString().
        val body = request.toString().toRequestBody("application/json; charset=utf-8".toMediaType())
        // authorizationHeader must be non-null here, or the !! throws before the request is
        // queued.
        val apiRequest = apiService.postUserInvitation(header!!,customerId,body)
        apiRequest.enqueue(createCallback(event, error) as Callback<SendUserInviteResponse>)
        return event
    }

}
