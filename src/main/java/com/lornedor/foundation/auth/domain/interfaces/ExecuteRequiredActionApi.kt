/*
 * Retrofit interface with one PUT whose two path segments, lifespan and redirect URI all come from
 * the caller. It returns a Call that sends nothing until it is executed or enqueued.
 */
package com.lornedor.foundation.auth.domain.interfaces

import com.lornedor.foundation.data.network.entity.auth.ExecuteRequiredActionResponse

import retrofit2.Call
import retrofit2.http.Header
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface ExecuteRequiredActionApi {
    @PUT("auth/realms/neo-customer/{path}/{action}")
    fun executeRequiredAction(
        @Header("Authorization") bearerToken: String,
        @Path("path") path: String,
        @Path("action") action: String,
        @Query("lifespan") lifespan: Int,
        @Query("redirect_uri") redirectUrl: String
    ): Call<ExecuteRequiredActionResponse>
}
