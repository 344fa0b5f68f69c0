/*
 * Retrofit interface with one suspending PUT that sends a string map as the JSON body to set a
 * customer's locale. It passes the caller's Authorization value unchanged as a header and returns
 * a Gson JsonObject or null.
 */
package com.lornedor.foundation.auth.data.repositories.source.remote

import com.google.gson.JsonObject

import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.PUT
import retrofit2.http.Path

interface AuthGatewayService {

    @PUT("dbs/onboarding/customers/v1/workflow/customers/{uuid}/locale")
    @Headers("Accept: */*")
    suspend fun updateCustomerLocale(
        @Path("uuid") uuid: String,
        @Body requestBody: Map<String, String>,
        @Header("Authorization") authorization: String
    ): JsonObject?
}
