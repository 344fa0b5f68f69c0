package com.lornedor.onboarding.domain.interfaces.repositories

import android.content.ContentResolver
import android.net.Uri
import com.google.gson.JsonObject
import kotlinx.coroutines.flow.Flow
import org.json.JSONObject

/**
 * Every call takes the token explicitly and returns Any?, so callers must check the runtime type
 * of each response. Most calls address a workflow by uuid plus workflowCode. pollStageStatus is
 * the only non-suspending member and returns a Flow.
 */
internal interface SBSOnboardingRepository {
    /**
     * The String parameters come in different orders across methods: stageName first here, uuid
     * first in resetStage, tag after token in getAccountsByTag. Use named arguments so values are
     * not swapped silently.
     */
    suspend fun getStageData(
        stageName: String,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun updateStage(
        stageName: String,
        uuid: String,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun setMultipleSubscription(
        uuid: String,
        multipleSubscriptionAllowed: Boolean,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun getAccountWorkflow(
        accountId: String,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun getWorkflowDetails(
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun linkAccount(
        uuid: String,
        accountId: String,
        token: String,
    ): Any?

    suspend fun searchWorkflows(
        filterTags: Array<String>,
        digitalAccessCode: String,
        customerId: String,
        token: String,
    ): Any?

    suspend fun resetStage(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun addAccountTag(
        accountId: String,
        tag: String,
        uuid: String,
        token: String,
    ): Any?

    suspend fun getCustomerWorkflows(token: String): Any?

    suspend fun saveStageData(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        stageData: JsonObject,
    ): Any?

    suspend fun getProductConfig(
        productUid: String,
        locale: String,
        token: String,
    ): Any?

    suspend fun getStageStatus(
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun findByReference(
        referenceId: String,
        uuid: String,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun getAccountsByTag(
        uuid: String,
        workflowCode: String,
        token: String,
        tag: String,
        accountList: Boolean,
    ): Any?

    suspend fun getWorkflow(
        workflowId: String,
        token: String,
    ): Any?

    suspend fun uploadDocument(
        contentResolver: ContentResolver,
        type: String,
        uri: Uri,
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        fileName: String,
        addressType: String,
    ): Any?

    suspend fun submitOfferOrder(
        offerOrder: HashMap<String, Any>,
        locale: String,
        token: String,
    ): Any?

    suspend fun postModel(
        model: String,
        token: String,
    ): Any?

    suspend fun submitStageData(
        stageData: JSONObject,
        workflowCode: String,
        token: String,
    ): Any?

    suspend fun updateStageData(
        stageData: JSONObject,
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
    ): Any?

    fun pollStageStatus(
        delay: Long,
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
    ): Flow<Any?>

    /**
     * documentId is the only nullable parameter in this interface, so implementations must accept
     * a null id.
     */
    suspend fun deleteDocument(
        type: String,
        uuid: String,
        stageName: String,
        workflowCode: String,
        token: String,
        documentId: Int?,
    ): Any?

    suspend fun startWorkflow(
        digitalAccessCode: String,
        uniqueWorkflowCode: String,
        processType: String,
        token: String,
    ): Any?
}
