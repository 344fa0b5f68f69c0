/*
 * Builds the AML onboarding view model from fifteen use cases that the factory holds from
 * construction. They are passed positionally in declaration order, so this order must match the
 * constructor of SBSOnboardingAMLViewModel whenever either side changes. The factory stores no
 * other state, so one instance can serve any number of create calls.
 */
package com.lornedor.onboarding.ui.aml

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
import com.lornedor.onboarding.domain.usecases.PollCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase

/**
 * Factory used to create the AML onboarding view model.
 */
class SBSOnboardingAMLViewModelFactory(private val accessTokenUseCase: GetAccessTokenUseCase,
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
                                       private val pollCustomerStageDataUseCase: PollCustomerStageDataUseCase) : ViewModelProvider.NewInstanceFactory() {

    // The modelClass argument is never read, so every call builds an SBSOnboardingAMLViewModel
    // whatever class was asked for. Because of type erasure the cast to T cannot be checked here,
    // which is why the warning is suppressed.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // A new instance is built on each call; ViewModelProvider keeps the created view model per
        // store, so repeated lookups from the same owner reuse it instead of calling create again.
        return SBSOnboardingAMLViewModel(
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
            pollCustomerStageDataUseCase
        ) as T
    }
}
