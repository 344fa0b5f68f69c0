/*
 * Retrofit interface for posting a user invitation for one customer. The token goes in the
 * Authorization header, customerId fills the path placeholder, and the body is sent as given.
 */
package com.lornedor.foundation.sme.invite.data.api

import com.lornedor.foundation.data.network.entity.sme.invite.SendUserInviteResponse
import okhttp3.RequestBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

internal interface SendUserInviteApi {

    @POST("dbs/onboarding/customers/v1/customers/{customerId}/user-invitations")
    fun postUserInvitation(
        @Header("Authorization") authToken: String,
        @Path("customerId") customerId: String,
        @Body body: RequestBody
    ): Call<SendUserInviteResponse>
}
