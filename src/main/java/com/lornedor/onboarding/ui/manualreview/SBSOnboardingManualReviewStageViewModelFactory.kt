/*
 * Creates the manual-review onboarding stage view model from fifteen use cases given to the
 * factory at construction. The factory keeps each use case as a private field and passes all of
 * them to the view model constructor whenever create is called. create never looks at the
 * requested class and builds an SBSOnboardingManualReviewStageViewModel every time, so the factory
 * must only be asked for that view model type. Every instance it creates shares the same use case
 * objects the factory holds.
 */
package com.lornedor.onboarding.ui.manualreview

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
import com.lornedor.onboarding.domain.usecases.GetManualReviewStatusDataUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase

/**
 * Extending NewInstanceFactory lets this be handed to a ViewModelProvider, which calls create only
 * when its store has no view model for the requested key, so one instance normally survives
 * configuration changes.
 */
internal class SBSOnboardingManualReviewStageViewModelFactory(private val getAccessTokenUseCase: GetAccessTokenUseCase,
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
                                                       private val manualReviewStatusDataUseCase: GetManualReviewStatusDataUseCase
) : ViewModelProvider.NewInstanceFactory() {

    // The cast to T cannot be checked at runtime because of type erasure; if a caller asks for
    // another class, the failure shows up as a ClassCastException where the caller uses the
    // result, not inside this method.
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The arguments are positional and follow the view model constructor's order, so adding or
        // removing a use case means changing both this factory's constructor and this call.
        return SBSOnboardingManualReviewStageViewModel(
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
            manualReviewStatusDataUseCase
        ) as T
    }

}
