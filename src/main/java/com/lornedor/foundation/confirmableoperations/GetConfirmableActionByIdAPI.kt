/*
 * Declares a Retrofit GET to "{endpoint}/{id}" that returns a GenericConfirmable. The endpoint is
 * inserted already encoded, so its slashes stay path separators, while the id is encoded.
 */
package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.GenericConfirmable
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path

internal interface GetConfirmableActionByIdAPI {

    @GET("{endpoint}/{id}")
    fun getConfirmableActionById(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @Path("id") id: String,
        @HeaderMap headers: Map<String, String>
    ): Call<GenericConfirmable>

}
