/*
 * Retrofit interface for a POST to {endpoint}/{id}/refresh with headers supplied on each call and
 * no body. The endpoint segment is inserted without URL encoding.
 */
package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import retrofit2.Call
import retrofit2.http.HeaderMap
import retrofit2.http.POST
import retrofit2.http.Path

interface ConfirmableActionRefresh {
    @POST("{endpoint}/{id}/refresh")
    fun refreshAction(@Path("endpoint", encoded = true) endpoint: String, @Path("id") id: String, @HeaderMap headers: Map<String, String>): Call<ConfirmableResponse>
}
