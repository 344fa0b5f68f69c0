/*
 * Declares a Retrofit interface that POSTs an UploadPublicKeyBody to a given, encoded endpoint
 * path with the caller's headers. Retrofit binds each argument by its annotation, so headers
 * coming first does not matter.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtp
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.UploadPublicKeyBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

interface UploadPublicKeyAPI {
    @POST("{endpoint}")
    fun uploadPublicKey(
        @HeaderMap headers: Map<String, String>,
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @Body body: UploadPublicKeyBody
    ): Call<ResponsePushOtp>
}
