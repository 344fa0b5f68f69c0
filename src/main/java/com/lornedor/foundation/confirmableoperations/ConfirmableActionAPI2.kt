/*
 * Retrofit interface for a PUT to {endpoint}/{id} with a body built by the caller. The endpoint is
 * inserted without URL encoding, and the raw ResponseBody is returned.
 */
package com.lornedor.foundation.confirmableoperations

import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.HeaderMap
import retrofit2.http.PUT
import retrofit2.http.Path

interface ConfirmableActionAPI2 {
    @PUT("{endpoint}/{id}")
    fun updateConfirmableAction(@Path("endpoint", encoded = true) endpoint: String, @Path("id") id: String, @HeaderMap headers: Map<String, String>, @Body body: RequestBody): Call<ResponseBody>
}
