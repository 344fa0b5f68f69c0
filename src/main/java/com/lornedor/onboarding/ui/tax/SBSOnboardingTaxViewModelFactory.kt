/*
 * Builds the tax onboarding view model from fourteen use cases that are supplied once when the
 * factory is constructed. Each call to create makes a new SBSOnboardingTaxViewModel, and every
 * instance it makes shares the same use-case objects that this factory holds. The requested class
 * is never inspected, so the factory serves only this one view model type.
 */
package com.lornedor.onboarding.ui.tax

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
 * Holds the use cases only so it can hand them to the view model, in the exact order that the view
 * model's constructor declares them.
 */
class SBSOnboardingTaxViewModelFactory(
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
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Ignores modelClass and always returns a new SBSOnboardingTaxViewModel, whatever class the
     * caller asked for.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // T is erased, so this cast does no runtime check here; a mismatched type would only fail
        // where the caller uses the result as the type it requested.
        @Suppress("UNCHECKED_CAST")
        return SBSOnboardingTaxViewModel(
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
            cancelStageUseCase
        ) as T
    }
}
