/*
 * Declares a Retrofit interface that sends an HTTP DELETE to a caller-chosen endpoint path plus an
 * id, with caller-supplied headers, and returns the body unparsed.
 */
package com.lornedor.foundation.confirmableoperations.pushotp.api

import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.HeaderMap
import retrofit2.http.Path

interface DeletePushOTPAPI {
    /**
     * Both path values are marked encoded, so any slashes in the endpoint string stay path
     * separators rather than being escaped.
     */
    @DELETE("{endpoint}/{id}")
    fun delete(
        @Path(value = "endpoint", encoded = true) endpoint: String,
        @Path(value = "id", encoded = true) id: String,
        @HeaderMap headers: Map<String, String>
    ): Call<ResponseBody>
}
