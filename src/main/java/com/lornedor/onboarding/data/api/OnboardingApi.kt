/*
 * Retrofit interface for the onboarding backend. Its endpoints read workflow configurations, stage
 * configurations and custom fields, and create, read and update workflow customers stage by stage.
 * Each method returns a Retrofit Call, so nothing is sent until the caller invokes execute or
 * enqueue. Each method takes an Authorization header value, and customer-scoped calls also send
 * the workflow code in X-FIDORAPI-WORKFLOW-CODE. Endpoints returning ResponseBody leave the raw
 * payload for the caller to parse; the others are converted into model types by the configured
 * converter.
 */
package com.lornedor.onboarding.data.api

import com.google.gson.JsonObject
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.data.model.OnboardingWorkflow
import okhttp3.ResponseBody
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

interface OnboardingApi {

    // GET API to get workflows configuration
    @GET("dbs/onboarding/customers/v1/configuration/workflows")
    fun getWorkflows(
        @Query("product") product: String?,
        @Query("unique_workflow_code") uniqueWorkflowCode: String?,
        @Query("process_type") processType: String?,
        @Query("state") state: String?,
        @Header("Authorization") authorization: String?
    ): Call<List<OnboardingWorkflow>>

    // POST API to create the workflow customer
    @Headers("Content-Type: application/json")
    @POST("dbs/onboarding/customers/v1/workflow/customers")
    fun createCustomer(
        @Header("X-FIDORAPI-WORKFLOW-CODE") workflowCode: String?,
        @Body customerData: JsonObject,
        @Header("Authorization") authorization: String?
    ): Call<ResponseBody>

    // GET API to get the customer information data
    @GET("dbs/onboarding/customers/v1/workflow/customers/{uuid}")
    fun getCustomer(
        @Path("uuid") uuid: String?,
        @Header("X-FIDORAPI-WORKFLOW-CODE") workflowCode: String?,
        @Header("Authorization") authorization: String?
    ): Call<ResponseBody>

    // GET API to get the workflow stage configuration
    @GET("dbs/onboarding/customers/v1/configuration/workflows/{workflow_code}/stages/{stage_name}")
    fun getStageConfig(
        @Path("workflow_code") workflowCode: String?,
        @Path("stage_name") stageName: String?,
        @Header("Authorization") authorization: String?
    ): Call<OnboardingStageConfig>

    // GET API to get the workflow stage data
    @GET("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stage}")
    @Headers("Content-Type: application/json")
    fun getCustomerStage(
        @Path("uuid") uuid: String?,
        @Path("stage") stage: String?,
        @Header("X-FIDORAPI-WORKFLOW-CODE") workflowCode: String?,
        @Header("Authorization") authorization: String?
    ): Call<OnboardingAPICustomerData>

    // POST API to activate the stage in workflow customer
    // the body has to be a JsonObject as BASE
    @Headers("Content-Type: application/json")
    @POST("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stage}")
    fun submitStage(
        @Path("stage") stage: String?,
        @Path("uuid") uuid: String?,
        @Header("X-FIDORAPI-WORKFLOW-CODE") workflowCode: String?,
        @Body stageData: JsonObject,
        @Header("Authorization") authorization: String?
    ): Call<ResponseBody>

    // GET API to get the custom fields
    @GET("dbs/onboarding/customers/v1/custom_fields")
    fun getCustomFields(
        @Query("model") model: String?,
        @Header("Authorization") authorization: String?
    ): Call<List<OnboardingCustomField>>

    @PUT("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stage}/set_notification")
    @Headers("Content-Type: application/json")
    fun updateStageNotification(
        @Path("stage") stage: String?,
        @Path("uuid") uuid: String?,
        @Header("X-FIDORAPI-WORKFLOW-CODE") workflowCode: String?,
        @Body stageData: JsonObject,
        @Header("Authorization") authorization: String?
    ): Call<ResponseBody>
}
