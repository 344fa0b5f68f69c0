/*
 * Declares a Retrofit interface that PUTs a ValidateKeysBody to a given, encoded endpoint path
 * with the caller's headers. It parses the reply as ResponsePushOtp, the same type the public key
 * upload returns.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtp
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ValidateKeysBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Path

interface ValidateKeysAPI {
    @PUT("{endpoint}")
    fun validateKeys(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @HeaderMap headers: Map<String, String>,
        @Body body: ValidateKeysBody
    ): Call<ResponsePushOtp>
}
