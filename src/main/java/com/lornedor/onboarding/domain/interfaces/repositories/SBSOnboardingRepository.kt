/*
 * Declares the backend operations onboarding code calls across a workflow: listing and describing
 * workflows, reading, acknowledging and cancelling stages, creating customers, submitting stage
 * data, uploading and deleting documents, and fetching products, offers and custom fields. Every
 * member but deleteDocument wraps its answer in Result, directly or inside a Flow. Stage-level
 * calls take uuid, stageName and workflowCode together.
 */
package com.lornedor.onboarding.domain.interfaces.repositories

import android.content.ContentResolver
import android.net.Uri
import com.google.gson.JsonObject
import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingIdLegitAccessToken
import com.lornedor.onboarding.data.model.OnboardingNextActionItem
import com.lornedor.onboarding.data.model.OnboardingStageAcknowledgeResponse
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.data.model.OnboardingWorkflow
import com.lornedor.onboarding.data.model.ProductCategoryItem
import com.lornedor.onboarding.data.model.SubscriptionWorkflow
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

/**
 * Every call takes the token explicitly. Most calls address a workflow by uuid plus workflowCode.
 * pollCustomerStageData is the only non-suspending member and returns a Flow. Calls whose body is
 * a JSON:API document give its JSONObject.
 */
interface SBSOnboardingRepository {
    /**
     * The String parameters come in different orders across methods: stageName first here, uuid
     * first in getCustomerStageData, tag after token in checkEligibility. Use named arguments so
     * values are not swapped silently.
     */
    suspend fun getStageConfig(
        stageName: String,
        workflowCode: String,
        token: String,
    ): Result<OnboardingStageConfig>

    suspend fun cancelStage(
        stageName: String,
        uuid: String,
        workflowCode: String,
        token: String,
    ): Result<JSONObject>

    /**
     * The Boolean sits between uuid and workflowCode, so a named argument keeps the call readable.
     */
    suspend fun getCustomer(
        uuid: String,
        multipleSubscriptionAllowed: Boolean,
        workflowCode: String,
        token: String,
    ): Result<JSONObject>

    suspend fun getSubscriptionStats(
        uuid: String,
        workflowCode: String,
        token: String,
    ): Result<JSONObject>

    suspend fun getNextActionsList(
        workflowCode: String,
        token: String,
    ): Result<List<OnboardingNextActionItem>>

    suspend fun postAccountSelectionEligibilityCheck(
        uuid: String,
        accountId: String,
        token: String,
    ): Result<JSONObject>

    /**
     * Parameter names here are accessToken and customerUUId rather than token and uuid, as in
     * uploadDocument, submitStageData and pollCustomerStageData, which matters when calling with
     * named arguments.
     */
    suspend fun getWorkflowList(
        filterTags: Array<String>,
        digitalAccessCode: String,
        customerUUId: String,
        accessToken: String,
    ): Result<List<SubscriptionWorkflow>>

    suspend fun getCustomerStageData(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
    ): Result<OnboardingAPICustomerData>

    /**
     * accountId may be null, and tag comes before uuid here, the reverse of checkEligibility.
     */
    suspend fun getProductCategories(
        accountId: String?,
        tag: String,
        uuid: String,
        token: String,
    ): Result<ProductCategoryItem>

    suspend fun getIdLegitAccessToken(token: String): Result<OnboardingIdLegitAccessToken>

    /**
     * stageData here is a Gson JsonObject, unlike createCustomer and submitStageData, which take
     * an org.json JSONObject; the two types are not interchangeable.
     */
    suspend fun acknowledgeStage(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        stageData: JsonObject,
    ): Result<OnboardingStageAcknowledgeResponse>

    /**
     * The star-projected Result fixes no payload type at compile time; getOffers does the same.
     */
    suspend fun getProduct(
        productUid: String,
        locale: String,
        token: String,
    ): Result<*>

    /**
     * Takes the same arguments and gives the same result type as getCustomerStageData.
     */
    suspend fun getManualReviewStatus(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
    ): Result<OnboardingAPICustomerData>

    suspend fun cancelIDLegitimation(
        referenceId: String,
        uuid: String,
        workflowCode: String,
        token: String,
    ): Result<JSONObject>

    suspend fun checkEligibility(
        uuid: String,
        workflowCode: String,
        token: String,
        tag: String,
        accountList: Boolean,
    ): Result<JSONObject>

    suspend fun getWorkflowDetails(
        workflowId: String,
        accessToken: String,
    ): Result<OnboardingWorkflow>

    /**
     * The caller supplies the ContentResolver together with fileUri, and fileName separately from
     * the Uri; addressType may be null.
     */
    suspend fun uploadDocument(
        contentResolver: ContentResolver,
        documentType: String,
        fileUri: Uri,
        customerUUId: String,
        stageName: String,
        workflowCode: String,
        accessToken: String,
        fileName: String,
        addressType: String?,
    ): Result<JSONObject>

    suspend fun getOffers(
        offerOrder: HashMap<String, String>,
        locale: String,
        token: String,
    ): Result<*>

    suspend fun getCustomFields(
        model: String,
        token: String,
    ): Result<List<OnboardingCustomField>>

    /**
     * No uuid is passed here, unlike submitStageData.
     */
    suspend fun createCustomer(
        stageData: JSONObject,
        workflowCode: String,
        token: String,
    ): Result<JSONObject>

    suspend fun submitStageData(
        stageData: JSONObject,
        customerUUId: String,
        stageName: String,
        workflowCode: String,
        accessToken: String,
    ): Result<JSONObject>

    /**
     * Emits Results one at a time, so a consumer collects the Flow instead of awaiting a single
     * value; its parameters match submitStageData's apart from delay replacing stageData.
     */
    fun pollCustomerStageData(
        delay: Long,
        customerUUId: String,
        stageName: String,
        workflowCode: String,
        accessToken: String,
    ): Flow<Result<OnboardingAPICustomerData>>

    /**
     * Returns a bare Boolean instead of a Result, so the return value carries no error detail;
     * documentId may be null.
     */
    suspend fun deleteDocument(
        type: String,
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        documentId: Int?,
    ): Boolean

    /**
     * Returns OnboardingWorkflow items, the same type getWorkflowDetails gives for one workflowId.
     */
    suspend fun getActiveWorkflows(
        digitalAccessCode: String,
        uniqueWorkflowCode: String,
        processType: String,
        token: String,
    ): Result<List<OnboardingWorkflow>>
}
