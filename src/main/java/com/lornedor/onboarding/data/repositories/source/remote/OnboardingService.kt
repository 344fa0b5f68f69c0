/*
 * Declares the Retrofit endpoints of the onboarding backend for workflow and stage configuration,
 * a customer's workflow progress, product, offer and custom-field lookups, and document upload.
 * Every method is a suspend function taking the full Authorization header value, and calls on a
 * customer's workflow mostly name the workflow in the X-FIDORAPI-WORKFLOW-CODE header.
 * Response<ResponseBody> methods hand back raw status and body for the caller to parse;
 * model-typed ones let the converter parse and throw HttpException on a non-2xx status.
 * uploadDocument's doc_operation part defaults to plain-text upload, and a null address_type part
 * is left out.
 */
package com.lornedor.onboarding.data.repositories.source.remote

import com.google.gson.JsonObject
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingIdLegitAccessToken
import com.lornedor.onboarding.data.model.OnboardingNextActionItem
import com.lornedor.onboarding.data.model.OnboardingOfferDTO
import com.lornedor.onboarding.data.model.OnboardingProductDTO
import com.lornedor.onboarding.data.model.OnboardingStageAcknowledgeResponse
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.data.model.OnboardingWorkflow
import com.lornedor.onboarding.data.model.ProductCategoryItem
import com.lornedor.onboarding.data.model.SubscriptionWorkflow
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * Paths have no leading slash, so they resolve relative to the Retrofit base URL and keep a base
 * path that ends in a slash.
 */
interface OnboardingService {

    /**
     * Placeholders are bound by the annotation name, not by parameter order, so stageName, though
     * listed first, fills the last path segment.
     */
    @GET("dbs/onboarding/customers/v1/configuration/workflows/{workflow_code}/stages/{stageName}")
    suspend fun getStageConfig(
        @Path("stageName") stageName: String,
        @Path("workflow_code") workflowCode: String,
        @Header("Authorization") authorization: String
    ): OnboardingStageConfig?


    @Headers(
        "Accept: */*"
    )
    @PUT("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stageName}/cancel")
    suspend fun cancelStage(
        @Path("stageName") stageName: String,
        @Path("uuid") uuid: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>

    /**
     * multi_subs_allowed is sent as the text true or false, and the workflow body is left raw for
     * the caller to parse.
     */
    @GET("dbs/onboarding/customers/v1/workflow/customers/{uuid}")
    suspend fun getCustomerWorkflow(
        @Path("uuid") uuid: String,
        @Query("multi_subs_allowed") multipleSubscriptionsAllowed: Boolean,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>

    /**
     * The placeholder is customerId while the Kotlin parameter is uuid; only the annotation value
     * decides which segment it fills.
     */
    @GET("dbs/onboarding/customers/v1/workflow/customers/{customerId}/subscription-stats")
    @Headers(
        "Accept: */*"
    )
    suspend fun getSubscriptionStats(
        @Path("customerId") uuid: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>

    /**
     * Here the workflow code travels as the workflow_code query parameter instead of a header, and
     * the reply is parsed straight into a list.
     */
    @GET("dbs/onboarding/customers/v1/workflow_configuration/next_actions")
    suspend fun getNextActions(
        @Query("workflow_code") workflowCode: String,
        @Header("Authorization") authorization: String
    ): List<OnboardingNextActionItem>?


    @GET("dbs/onboarding/customers/v1/workflow/customers/{uuid}/product/post_account_selection_checks")
    suspend fun getPostAccountSelectionChecks(
        @Path("uuid") uuid: String,
        @Query("account_id") accountId: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>?

    @GET("dbs/onboarding/customers/v1/workflow_configuration/fetch_workflow_list")
    suspend fun fetchWorkflowList(
        @Query("filter_tags[]") filterTags: Array<String>,
        @Query("digital_access") digitalAccessCode: String,
        @Query("customer_id") customerId: String,
        @Header("Authorization") authorization: String
    ): List<SubscriptionWorkflow>

    /**
     * The nullable return type lets a success with no body come back as null, while an error
     * status throws instead of returning.
     */
    @GET("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stageName}")
    @Headers("Content-Type: application/json")
    suspend fun getCustomerStage(
        @Path("uuid") uuid: String,
        @Path("stageName") stageName: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ) : OnboardingAPICustomerData?


    @GET("dbs/onboarding/customers/v1/workflow/customers/{uuid}/product/pre_product_selection_checks")
    suspend fun getPreProductSelectionChecks(
        @Path("uuid") uuid: String,
        @Query("account_id") accountId: String?,
        @Query("tag") tag: String,
        @Header("Authorization") authorization: String
    ): ProductCategoryItem?

    @GET("dbs/onboarding/shufti-connector/v1/access-token")
    suspend fun getAccessToken(
        @Header("Authorization") authorization: String
    ): OnboardingIdLegitAccessToken?

    @PUT("dbs/onboarding/customers/v1//workflow/customers/{uuid}/{stage_name}/acknowledge")
    suspend fun acknowledgeStage(
        @Path("uuid") uuid: String,
        @Path("stage_name") stageName: String,
        @Header("Authorization") authorization: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Body stageData: JsonObject
    ) : OnboardingStageAcknowledgeResponse?

    @PUT("dbs/onboarding/customers/v1/workflow/customers/{customer_id}/{stage_name}/{apiEndPoint}")
    suspend fun updateStage(
        @Path("customer_id") customerId: String,
        @Path("apiEndPoint") apiEndPoint: String,
        @Path("stage_name") stageName: String,
        @Header("Authorization") authorization: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Body stageData: JsonObject
    ): Response<ResponseBody>

    /**
     * The JsonObject body is written by the configured converter, and uuid and stage still fill
     * their named placeholders whatever their position in the signature.
     */
    @PUT("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stageName}/set_notification")
    @Headers("Content-Type: application/json")
    suspend fun setNotification(
        @Path("stageName") stage: String,
        @Body stageData: JsonObject,
        @Path("uuid") uuid: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>

    /**
     * Each element of offerIds is sent as its own uid[] pair, so listOf("a", "b") repeats the
     * parameter once with a and once with b; the locale flag is passed as a string, not a Boolean.
     */
    @GET("dbs/onboarding/products/v1/offers")
    suspend fun getOffers(
        @Query("uid[]") offerIds: List<String>,
        @Query("include_locale_specific_attributes") includeLocaleSpecificAttributes: String,
        @Header("Authorization") authorization: String
    ): List<OnboardingOfferDTO>?

    @GET("dbs/onboarding/customers/v1/configuration/workflows/{workflow_code}")
    suspend fun getWorkflowConfig(
        @Path("workflow_code") workflowCode: String,
        @Header("Authorization") authorization: String
    ): OnboardingWorkflow?

    @Headers("Content-Type: application/json")
    @PUT("dbs/onboarding/customers/v1/workflow/customers/{uuid}/id_legitimation/cancel")
    suspend fun cancelIdLegitimation(
        @Body stageData: JsonObject,
        @Path("uuid") uuid: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>

    /**
     * product_id takes a single id, yet the reply is parsed as a list of products.
     */
    @GET("dbs/onboarding/products/v1/products")
    suspend fun getProducts(
        @Query("product_id") uid: String,
        @Header("Authorization") authorization: String
    ): List<OnboardingProductDTO>?

    @GET("dbs/onboarding/customers/v1/custom_fields")
    suspend fun getCustomFields(
        @Query("model[]") model: List<String>,
        @Header("Authorization") authorization: String
    ): List<OnboardingCustomField>?


    @Multipart
    @POST("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stageName}/{apiEndPoint}")
    suspend fun uploadDocument(
        @Part file: MultipartBody.Part,
        @Part("document_type") type: RequestBody,
        @Part("address_type") addressType: RequestBody? = null,
        @Path("stageName") stageName: String,
        @Path("apiEndPoint") apiEndPoint: String,
        @Path("uuid") uuid: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String,
        @Part("doc_operation") docOperation: RequestBody = "upload".toRequestBody("text/plain".toMediaTypeOrNull()),
    ): Response<ResponseBody>

    /**
     * Posts to the customers collection without a customer id in the path, the only write call in
     * this interface whose path has none.
     */
    @Headers("Content-Type: application/json")
    @POST("dbs/onboarding/customers/v1/workflow/customers")
    suspend fun createWorkflow(
        @Body stageData: JsonObject,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>

    /**
     * digitalAccessCode is sent as the product query parameter, and all four filters are non-null
     * strings, so each request always carries all of them.
     */
    @GET("dbs/onboarding/customers/v1/configuration/workflows")
    suspend fun getWorkflows(
        @Query("product") digitalAccessCode: String,
        @Query("unique_workflow_code") uniqueWorkflowCode: String,
        @Query("process_type") processType: String,
        @Query("state") state: String,
        @Header("Authorization") authorization: String
    ): List<OnboardingWorkflow>?

    @Headers("Content-Type: application/json")
    @POST("dbs/onboarding/customers/v1/workflow/customers/{uuid}/{stageName}")
    suspend fun submitStage(
        @Body stageData: JsonObject,
        @Path("stageName") stageName: String,
        @Path("uuid") uuid: String,
        @Header("X-FIDORAPI-WORKFLOW-CODE")
        workflowCode: String,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>

    /**
     * accountList is nullable and Retrofit leaves out a null query value, so passing null sends
     * the request without account_list.
     */
    @GET("dbs/onboarding/customers/v1/workflow/customers/{uuid}/product/post_product_selection_checks")
    suspend fun getPostProductSelectionChecks(
        @Path("uuid") uuid: String,
        @Query("workflow_code") workflowCode: String,
        @Query("tag") tag: String,
        @Query("account_list") accountList: String?,
        @Header("Authorization") authorization: String
    ): Response<ResponseBody>?

}
