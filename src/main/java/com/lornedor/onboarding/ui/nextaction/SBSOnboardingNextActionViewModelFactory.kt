/*
 * Builds the next-action view model for ViewModelProvider, injecting the fifteen use cases it
 * holds. create ignores the requested class and always constructs
 * SBSOnboardingNextActionViewModel, then casts the result to whatever type the caller asked for.
 * Each call creates a fresh view model, and every instance made by one factory shares the same use
 * case objects.
 */
package com.lornedor.onboarding.ui.nextaction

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
import com.lornedor.onboarding.domain.usecases.GetNextActionConfigurationUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase

/**
 * The parameter order mirrors the view model constructor. getNextActionUseCase goes only to the
 * subclass, not to the base view model.
 */
class SBSOnboardingNextActionViewModelFactory(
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
    private val cancelStageUseCase: CancelStageUseCase,
    private val getNextActionUseCase: GetNextActionConfigurationUseCase
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The cast cannot be checked because of type erasure. Asking for a different ViewModel class
     * compiles and returns, but fails with ClassCastException where the caller uses the result as
     * that type.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Arguments are positional and several share a shape. Keep this order in step with the
        // view model constructor whenever a use case is added or removed.
        return SBSOnboardingNextActionViewModel(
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
            cancelStageUseCase,
            getNextActionUseCase
        ) as T
    }
}
