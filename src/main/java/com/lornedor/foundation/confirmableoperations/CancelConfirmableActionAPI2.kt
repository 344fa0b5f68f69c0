/*
 * Retrofit interface for a DELETE to {endpoint}/{id}. The endpoint is inserted without URL
 * encoding, so it may hold slashes, and headers are supplied on each call.
 */
package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import retrofit2.Call
import retrofit2.http.DELETE
import retrofit2.http.HeaderMap
import retrofit2.http.Path

interface CancelConfirmableActionAPI2 {
    @DELETE("{endpoint}/{id}")
    fun cancelConfirmableAction(@Path("endpoint", encoded = true) endpoint: String, @Path("id") id: String, @HeaderMap headers: Map<String, String>): Call<ConfirmableResponse>
}
