/*
 * Extends the base onboarding view model with uploading and deleting the customer's documents for
 * the current stage, using upload and delete use cases that may be absent. Each operation resolves
 * the customer id from user info, the workflow code from Onboarding.workflow and an access token,
 * then calls the use case with currentStageName. Results reach the screen through LiveData, as a
 * pair of document identifier and success flag for uploads and a nullable flag for deletes, while
 * loadingEvents is raised and lowered around the work. uploadDocument is the suspending variant
 * that returns its outcome instead of posting it.
 */
package com.lornedor.onboarding.ui.common

import android.content.ContentResolver
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerItem
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DeleteCustomerDocumentUseCase
import com.lornedor.onboarding.domain.usecases.DeleteCustomerDocumentUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.domain.usecases.UploadDocumentUseCase
import com.lornedor.onboarding.domain.usecases.UploadDocumentUseCaseRequestValue
import kotlinx.coroutines.launch

/**
 * Both document use cases default to null, so a caller that omits them gets the fallback results
 * described on each method.
 */
open class SBSOnboardingDocumentViewModel(
    getAccessTokenUseCase: GetAccessTokenUseCase,
    getUserInfoUseCase: GetUserInfoUseCase,
    getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    createCustomerUseCase: CreateCustomerUseCase,
    checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    getStageConfigUseCase: GetStageConfigUseCase,
    getCustomerUseCase: GetCustomerUseCase,
    getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    submitStageDataUseCase: SubmitStageDataUseCase,
    cancelStageUseCase: CancelStageUseCase,
    uploadDocumentUseCase: UploadDocumentUseCase? = null,
    deleteDocumentUseCase: DeleteCustomerDocumentUseCase? = null,
) : SBSOnboardingBaseViewModel(
    getAccessTokenUseCase = getAccessTokenUseCase,
    getUserInfoUseCase = getUserInfoUseCase,
    getActiveWorkflowsUseCase = getActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase = getWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase = getOnboardingScreenViewDTOUseCase,
    createCustomerUseCase = createCustomerUseCase,
    checkEligibilityCriteriaUseCase = checkEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase = getOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase = fetchCustomFieldsUseCase,
    getStageConfigUseCase = getStageConfigUseCase,
    getCustomerUseCase = getCustomerUseCase,
    getCustomerStageDataUseCase = getCustomerStageDataUseCase,
    submitStageDataUseCase = submitStageDataUseCase,
    cancelStageUseCase = cancelStageUseCase,
) {

    // These are vals, so the null checks below smart-cast them inside the coroutines.
    val uploadUseCase = uploadDocumentUseCase
    val deleteUseCase = deleteDocumentUseCase

    // A pair of the document identifier and whether its upload succeeded or was already done. Only
    // uploadUserDocument posts to it.
    private val uploadResult = MutableLiveData<Pair<String?, Boolean>>()
    val uploadResultLive: LiveData<Pair<String?, Boolean>> = uploadResult

    // Holds true or false from the delete call, or false when the delete use case was absent.
    private val deleteResult = MutableLiveData<Boolean?>()
    val deleteResultLive: LiveData<Boolean?> = deleteResult

    private val eventData = MutableLiveData<Any?>()


    // Deletes one document, addressed by identifier, list position or both, on a coroutine in
    // viewModelScope. When reportResult is false the outcome is never posted.
    fun deleteUserDocument(
        documentIdentifier: String?,
        documentPositionInList: Int?,
        reportResult: Boolean
    ) {
        if (deleteUseCase == null) {
            if (reportResult) {
                deleteResult.value = false
            }
            return
        }
        // With neither identifier nor position there is nothing to address, so it returns without
        // posting anything, even when reportResult is true.
        if (documentIdentifier == null && documentPositionInList == null) {
            return
        }
        // A missing customer id or workflow code also ends the call silently, before the loading
        // indicator is shown.
        val customerId = this.getCustomerIdFromUserInfo() ?: return
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        viewModelScope.launch {
            loadingEvents.value = Event(true)
            val requestValue = DeleteCustomerDocumentUseCaseRequestValue(
                documentIdentifier,
                currentStageName,
                documentPositionInList
            )
            // A null token skips both the delete and the report, but the loading indicator is
            // still cleared below.
            getTokenAsync().await()?.let { token ->
                var deleteResult: Boolean? = null
                deleteUseCase?.let {
                    deleteResult = it.deleteCustomerDocument(
                        token = token,
                        uuid = customerId,
                        workflowCode = workflowCode,
                        requestValue = requestValue
                    )
                }
                if (reportResult) {
                    // The local deleteResult shadows the LiveData field, so the field is reached
                    // through this@SBSOnboardingDocumentViewModel.
                    this@SBSOnboardingDocumentViewModel.deleteResult.value = deleteResult
                }
            }
            loadingEvents.value = Event(false)
        }
    }

    // The pair's first value is passed on as addressType. A missing item, workflow, workflow code,
    // customer id, token, file URI or use case each yields false.
    suspend fun uploadDocument(
        doc: Pair<String?, DocumentPickerItem?>,
        contentResolver: ContentResolver
    ): Boolean {
        val item = doc.second ?: return false
        // A document that already has a non-empty url counts as uploaded, so the method returns
        // true without calling the use case.
        if (!item.document?.url.isNullOrEmpty()) {
            return true
        }
        val workflow = Onboarding.workflow ?: return false
        val workflowCode = workflow.workflowCode ?: return false
        val customerId = this.getCustomerIdFromUserInfo() ?: return false
        val token = getTokenAsync().await() ?: return false
        // When the display name cannot be read, the file is sent under the name myfile.
        val uploadDocumentUseCaseRequestValue = UploadDocumentUseCaseRequestValue(
            contentResolver,
            item.documentIdentifier,
            item.document?.fileUri ?: return false,
            item.document?.getDisplayName(contentResolver) ?: "myfile",
            addressType = doc.first
        )
        val uploadedDocument =
            uploadUseCase?.upload(token, workflowCode, currentStageName, customerId, uploadDocumentUseCaseRequestValue)
                ?: return false
        // Only a Result.Error counts as failure, and any other result returns true.
        return !(uploadedDocument is Result.Error)
    }

    // Screen-facing upload that runs on viewModelScope and posts the outcome to uploadResult.
    // Unlike uploadDocument, it sends no addressType.
    fun uploadUserDocument(document: DocumentPickerItem, contentResolver: ContentResolver) {
        // An already uploaded document and a missing use case are both reported at once, without
        // starting a coroutine.
        if (!document.document?.url.isNullOrEmpty()) {
            uploadResult.value = Pair(document.documentIdentifier, true)
            return
        }
        if (uploadUseCase == null) {
            uploadResult.value = Pair(document.documentIdentifier, false)
            return
        }
        // A missing workflow code or customer id ends the call without posting a result.
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val customerId = this.getCustomerIdFromUserInfo() ?: return
        viewModelScope.launch {
            // The token is fetched before the loading indicator is raised, so a null token posts
            // no result and leaves no indicator to clear.
            val token = getTokenAsync().await() ?: return@launch
            loadingEvents.value = Event(true)
            val uploadDocumentUseCaseRequestValue = UploadDocumentUseCaseRequestValue(
                contentResolver,
                document.documentIdentifier,
                document.document?.fileUri ?: run {
                    // The indicator must be lowered here because return@launch skips the lowering
                    // after the upload.
                    loadingEvents.value = Event(false)
                    uploadResult.value = Pair(document.documentIdentifier, false)
                    return@launch
                },
                document.document?.getDisplayName(contentResolver) ?: "myfile",
            )
            val uploadedDocument =
                uploadUseCase.upload(token, workflowCode, currentStageName, customerId, uploadDocumentUseCaseRequestValue)
            loadingEvents.value = Event(false)
            when (uploadedDocument) {
                is Result.Error -> {
                    uploadResult.value = Pair(document.documentIdentifier, false)
                }
                else -> {
                    uploadResult.value = Pair(document.documentIdentifier, true)
                }
            }
        }
    }
}
