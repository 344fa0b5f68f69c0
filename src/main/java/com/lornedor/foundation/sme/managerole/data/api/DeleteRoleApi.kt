/*
 * Declares a Retrofit HTTP DELETE on a user under a customer, with the bearer token sent as the
 * Authorization header and the response body left raw.
 */
package com.lornedor.foundation.sme.managerole.data.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.Header
import retrofit2.http.Path

interface DeleteRoleApi {
    @DELETE("dbs/onboarding/customers/v1/customers/{customerId}/users/{userId}")
    fun deleteRole(
        @Header("Authorization") bearerToken: String,
        @Path("customerId") customerId: String,
        @Path("userId") userId: String
    ): Call<ResponseBody>
}
