/*
 * Specializes the shared onboarding view model for the existing-customer-info stage and passes
 * every use case through to the base unchanged. showError sorts errors by the status key in the
 * error message. A blocked status fires a one-shot blocked event, and a not-found status publishes
 * an error-screen model on notFoundError. Anything else falls back to the base handling. Finishing
 * onboarding emits an activation-screen event directly.
 */
package com.lornedor.onboarding.ui.existingcustomerinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.onboarding.data.model.OnboardingActivationScreenEvent
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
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
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import com.lornedor.onboarding.ui.common.ScreenMapping

import org.json.JSONObject

/**
 * View model implementation for the existing customer info screen.
 */
internal class SBSOnboardingExistingCustomerInfoViewModel(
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
    cancelStageUseCase: CancelStageUseCase
) : SBSOnboardingBaseViewModel(
    getAccessTokenUseCase,
    getUserInfoUseCase,
    getActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase,
    createCustomerUseCase,
    checkEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase,
    getStageConfigUseCase,
    getCustomerUseCase,
    getCustomerStageDataUseCase,
    submitStageDataUseCase,
    cancelStageUseCase
) {
    /**
     * Snake-case stage key; it is a different string from screenName, which feeds initialStage.
     */
    override var currentStageName: String = "existing_customer_info"

    private val screenName: String = "ExistingCustomerInfo"

    /**
     * Private mutable source exposed read-only as notFoundError, so only this class posts the
     * not-found model.
     */
    private val notFoundErrorSource: MutableLiveData<SBSErrorActivity.SBSErrorModel> = MutableLiveData()
    val notFoundError: LiveData<SBSErrorActivity.SBSErrorModel> = notFoundErrorSource

    /**
     * params always holds exactly one element, the remaining-tries value, which may be null.
     */
    private fun createNotFoundErrorModel(remainingTriesCount: String?): SBSErrorActivity.SBSErrorModel {
        return SBSErrorActivity.SBSErrorModel().apply {
            sbsErrorScreen = (ScreenMapping.EXISTING_CUSTOMER_NOT_FOUND_ERROR.getScreen())
            // The unchecked cast succeeds at runtime because both are JVM object arrays, so a null
            // element can reach readers of params.
            @Suppress("UNCHECKED_CAST")
            params = arrayOf<Any?>(remainingTriesCount) as Array<Any>
            packageName = LowCodeController.PACKAGE.ONBOARDING
        }
    }

    /**
     * Emits the activation-screen event at once with the fixed values true and null.
     */
    override fun getNextActionConfigBeforeFinishOnboarding() {
        emitActivationScreen(OnboardingActivationScreenEvent(true, null))
    }

    override fun showError(exception: Exception?, errorResponse: ErrorResponse?, showOnlySpecificErrors: Boolean) {
        // Only BLOCKED and NOT_FOUND are handled here; every other result of fromKey, including
        // for a null message, goes to the base showError.
        when (ExistingCustomerStatus.fromKey(errorResponse?.errorMessage)) {
            ExistingCustomerStatus.BLOCKED -> blockedEvents.value = Event(Unit)
            // The count is null if params is null or empty or its last entry is not a JSONObject;
            // a JSONObject without remaining_retry_count yields an empty string from optString.
            ExistingCustomerStatus.NOT_FOUND -> notFoundErrorSource.value = createNotFoundErrorModel(
                (errorResponse?.params?.lastOrNull() as? JSONObject)?.optString("remaining_retry_count")
            )
            else -> super.showError(exception, errorResponse, showOnlySpecificErrors)
        }
    }

    /**
     * The flow starts at "ExistingCustomerInfo", not at currentStageName.
     */
    override val initialStage: String get() = screenName
}
