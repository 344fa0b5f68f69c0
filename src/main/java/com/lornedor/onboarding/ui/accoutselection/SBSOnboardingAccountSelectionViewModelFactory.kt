/*
 * Builds the account-selection view model for ViewModelProvider. It holds every use case that the
 * view model's constructor needs and hands them over unchanged each time create is called.
 * Whatever class is requested, it always constructs the same type, so it must only be used to
 * request SBSOnboardingAccountSelectionViewModel.
 */
package com.lornedor.onboarding.ui.accoutselection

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
import com.lornedor.onboarding.domain.usecases.GetSubscriptionStatsUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.PostAccountSelectionEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase

/**
 * Holds sixteen use cases, one for each constructor parameter of the view model, including the
 * post-selection eligibility use case that only that subclass uses.
 */
class SBSOnboardingAccountSelectionViewModelFactory(
    private val getAccessTokenUseCase: GetAccessTokenUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    private val getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    private val getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    private val createCustomerUseCase: CreateCustomerUseCase,
    private val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    private val postAccountSelectionEligibilityCriteriaUseCase: PostAccountSelectionEligibilityCriteriaUseCase,
    private val getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    private val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    private val getStageConfigUseCase: GetStageConfigUseCase,
    private val getCustomerUseCase: GetCustomerUseCase,
    private val getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    private val submitStageDataUseCase: SubmitStageDataUseCase,
    private val cancelStageUseCase: CancelStageUseCase,
    private val getSubscriptionStatsUseCase: GetSubscriptionStatsUseCase
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is ignored, and the result is cast to T without a check. Because of type erasure,
     * a request for any other class would fail only where the caller uses the result.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Arguments are passed by position in the view model's constructor order. Each has a
        // distinct type, so a wrong order fails to compile instead of silently mixing up use
        // cases.
        return SBSOnboardingAccountSelectionViewModel(
            getAccessTokenUseCase,
            getUserInfoUseCase,
            getActiveWorkflowsUseCase,
            getWorkflowDetailsUseCase,
            getOnboardingScreenViewDTOUseCase,
            createCustomerUseCase,
            checkEligibilityCriteriaUseCase,
            postAccountSelectionEligibilityCriteriaUseCase,
            getOnboardingStageFormUseCase,
            fetchCustomFieldsUseCase,
            getStageConfigUseCase,
            getCustomerUseCase,
            getCustomerStageDataUseCase,
            submitStageDataUseCase,
            cancelStageUseCase,
            getSubscriptionStatsUseCase
        ) as T
    }
}
