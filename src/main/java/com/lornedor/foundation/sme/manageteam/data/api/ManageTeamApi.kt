/*
 * Declares the Retrofit calls for managing a customer's team. Both calls take the bearer token as
 * an Authorization header and the customer id as a path segment; the endpoint classes in this
 * package build and enqueue them.
 */
package com.lornedor.foundation.sme.manageteam.data.api

import com.lornedor.foundation.data.network.entity.sme.manageteam.CustomerUsers
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Path

internal interface ManageTeamApi {
    /**
     * The invitation id is a second path segment, and no response body is mapped (Unit).
     */
    @DELETE("dbs/onboarding/customers/v1/customers/{customerId}/user-invitations/{invitationId}")
    fun deleteInvitation(
        @Header("Authorization") bearerToken: String,
        @Path("customerId") customerId: String,
        @Path("invitationId") invitationId: String
    ): Call<Unit>

    /**
     * The response body is converted into CustomerUsers.
     */
    @GET("dbs/onboarding/customers/v1/customers/{customerId}/users")
    fun getCustomerUsers(
        @Header("Authorization") bearerToken: String,
        @Path("customerId") customerId: String
    ): Call<CustomerUsers>
}
