/*
 * Creates SBSOnboardingVerifyIdentityViewModel for ViewModelProvider. The factory holds the
 * fourteen use cases that the view model's constructor requires, which a no-argument factory could
 * not supply. Each use case is stored once and handed to every view model this factory creates.
 */
package com.lornedor.onboarding.ui.kyc

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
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

/**
 * Extends NewInstanceFactory but overrides create, so the superclass's no-argument construction by
 * reflection is never used.
 */
class SBSOnboardingVerifyIdentityViewModelFactory(
    private val getAccessTokenUseCase: GetAccessTokenUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    private val getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    private val getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    private val createCustomerUseCase: CreateCustomerUseCase,
    private val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    private val getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    private val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    private val getStageConfigUseCase: GetStageConfigUseCase,
    private val getCustomerUseCase: GetCustomerUseCase,
    private val getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    private val submitStageDataUseCase: SubmitStageDataUseCase,
    private val cancelStageUseCase: CancelStageUseCase
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is ignored, so this factory must only be asked for
     * SBSOnboardingVerifyIdentityViewModel. Because of type erasure the cast to T is unchecked,
     * which is why the warning is suppressed. Requesting any other type would fail with a
     * ClassCastException where the result is used.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {

        // Each call constructs a new view model, but the use-case objects passed in are the same
        // ones shared by every instance this factory makes.
        return SBSOnboardingVerifyIdentityViewModel(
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
            cancelStageUseCase = cancelStageUseCase
        ) as T

    }

}
