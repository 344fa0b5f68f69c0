/*
 * Retrofit interface for the GET that returns the available invitation roles, sending the caller's
 * token as the Authorization header.
 */
package com.lornedor.foundation.sme.invite.data.api

import com.lornedor.foundation.data.network.entity.sme.invite.SMERoles
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header

internal interface SMERolesApi {
    @GET("dbs/onboarding/customers/v1/user-invitations/roles")
    fun fetchRoles(@Header("Authorization") authToken: String): Call<List<SMERoles>>
}
