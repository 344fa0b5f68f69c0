/*
 * Declares a Retrofit GET to "{endpoint}/{id}" that returns a ConfirmableResponse. The endpoint is
 * inserted already encoded, keeping its slashes as path separators, while the id is encoded
 * normally.
 */
package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path

internal interface GetGenericConfirmableActionByIdAPI {

    @GET("{endpoint}/{id}")
    fun getGenericConfirmableActionById(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @Path("id") id: String,
        @HeaderMap headers: Map<String, String>
    ): Call<ConfirmableResponse>

}
