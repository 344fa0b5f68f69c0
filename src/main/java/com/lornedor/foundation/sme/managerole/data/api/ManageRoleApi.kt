/*
 * Declares a Retrofit PUT that replaces the roles of a user under a customer, taking the bearer
 * token as the Authorization header and a caller-built request body.
 */
package com.lornedor.foundation.sme.managerole.data.api

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path

interface ManageRoleApi {
    @PUT("dbs/onboarding/customers/v1/customers/{customerId}/users/{userId}/roles")
    fun updateRole(@Header("Authorization") bearerToken: String,
                   @Path("customerId") customerId: String,
                   @Path("userId") userId: String,
                   @Body request: RequestBody): Call<ResponseBody>
}
