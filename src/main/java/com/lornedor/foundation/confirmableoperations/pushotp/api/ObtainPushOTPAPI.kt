/*
 * Declares a Retrofit interface that GETs a given, encoded endpoint path with the caller's
 * headers. It parses the reply as ResponsePushOtpInfo.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.ResponsePushOtpInfo
import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.HeaderMap
import retrofit2.http.Path

interface ObtainPushOTPAPI {
    @GET("{endpoint}")
    fun obtainPushOTP(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponsePushOtpInfo>
}
