/*
 * Declares a Retrofit interface that POSTs to an already-built endpoint path with the given
 * headers, with no request body. It parses the reply as EnableConfirmableResponse.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.EnableConfirmableResponse
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

interface EnableDeviceAPI {
    @POST("{endpoint}")
    fun enableDevice(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @HeaderMap headers: Map<String, String>
    ): Call<EnableConfirmableResponse>
}
