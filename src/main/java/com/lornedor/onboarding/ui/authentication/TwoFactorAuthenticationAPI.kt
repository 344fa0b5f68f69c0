/*
 * Retrofit declaration of one POST request that starts two-factor authentication for a workflow
 * customer and returns the raw response body.
 */
package com.lornedor.onboarding.ui.authentication

import com.google.gson.JsonObject

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

internal interface TwoFactorAuthenticationAPI {
    /**
     * The {uuid} segment is filled from id; callers that omit stageData send an empty JSON object.
     */
    @POST("dbs/onboarding/customers/v1/workflow/customers/{uuid}/two_factor_authentication")
    fun twoFactorAuthentication(@Header("Authorization") bearerToken: String,
                                @Header("X-FIDORAPI-WORKFLOW-CODE") workflowCode: String,
                                @Path("uuid") id: String, @Body stageData: JsonObject = JsonObject()): Call<ResponseBody>
}
