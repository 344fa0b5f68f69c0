/*
 * Gives the ViewModelProvider a way to build the loading ViewModel from fifteen use cases handed
 * in by the activity. The factory only stores them. Each create call passes the same stored
 * instances positionally into a new SBSOnboardingLoadingViewModel, so any two ViewModels built by
 * one factory share those use-case objects.
 */
package com.lornedor.onboarding.ui.loading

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
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase

/**
 * Extends NewInstanceFactory only to override create. The inherited no-argument construction is
 * never reached, because create does not call super.
 */
class SBSOnboardingLoadingViewModelFactory(
    private val accessTokenUseCase: GetAccessTokenUseCase,
    private val userInfoUseCase: GetUserInfoUseCase,
    private val activeWorkflowsUseCase: GetActiveWorkflowsUseCase,
    private val workflowDetailsUseCase: GetWorkflowDetailsUseCase,
    private val onboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    private val createCustomerUseCase: CreateCustomerUseCase,
    private val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    private val onboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    private val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    private val stageConfigUseCase: GetStageConfigUseCase,
    private val customerUseCase: GetCustomerUseCase,
    private val customerStageDataUseCase: GetCustomerStageDataUseCase,
    private val submitStageDataUseCase: SubmitStageDataUseCase,
    private val cancelStageUseCase: CancelStageUseCase,
    private val subscriptionStatsUseCase: GetSubscriptionStatsUseCase
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast to T below cannot be checked at run time because T is erased, so the compiler
     * warning is suppressed.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is not read: whatever class is requested, a new SBSOnboardingLoadingViewModel
        // is returned. This factory therefore fits only requests for that class, which is what the
        // viewModels call in SBSOnboardingLoadingActivity makes.
        return SBSOnboardingLoadingViewModel(
            accessTokenUseCase,
            userInfoUseCase,
            activeWorkflowsUseCase,
            workflowDetailsUseCase,
            onboardingScreenViewDTOUseCase,
            createCustomerUseCase,
            checkEligibilityCriteriaUseCase,
            onboardingStageFormUseCase,
            fetchCustomFieldsUseCase,
            stageConfigUseCase,
            customerUseCase,
            customerStageDataUseCase,
            submitStageDataUseCase,
            cancelStageUseCase,
            subscriptionStatsUseCase
        )
                // The cast lets the concrete ViewModel satisfy the generic return type T that the
                // factory's create signature requires.
                as
                T
    }
}
