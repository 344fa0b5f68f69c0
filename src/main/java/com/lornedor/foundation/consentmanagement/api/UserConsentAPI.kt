/*
 * Declares the Retrofit interface for a user's consents. Both calls use the same path, with the
 * user id put into {user_id} and the bearer token sent as the Authorization header. GET returns
 * the list of consent statuses and PUT sends one status update.
 */
package com.lornedor.foundation.consentmanagement.api

import com.lornedor.foundation.data.network.entity.consentmanagement.ConsentStatus
import com.lornedor.foundation.data.network.entity.consentmanagement.RequestUpdateUserConsentStatus
import com.lornedor.foundation.data.network.entity.consentmanagement.ResponseUpdateUserConsentStatus
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

/**
 * The endpoint classes create instances with retrofit.create; reads and updates are told apart
 * only by the HTTP method.
 */
interface UserConsentAPI {
    /**
     * put call to update user consent
     */
    @PUT("dbs/onboarding/customers/v1/users/{user_id}/consents")
    fun updateConsent(
        @Header("Authorization") bearerToken: String,
        @Path("user_id") id: String?,
        @Body requestUpdateUserConsentStatus: RequestUpdateUserConsentStatus
    ): Call<ResponseUpdateUserConsentStatus>


    /**
     * get call to get user consent info
     */
    @GET("dbs/onboarding/customers/v1/users/{user_id}/consents")
    fun getConsents(
        @Header("Authorization") bearerToken: String,
        @Path("user_id") id: String?
    ): Call<List<ConsentStatus>>
}
