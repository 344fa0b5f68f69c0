/*
 * Builds the financial-info onboarding view model for the Android ViewModelProvider. The fourteen
 * use cases come in once through the constructor and are kept for the factory's lifetime. Every
 * call to create passes those same instances, in the same order, to a new
 * SBSOnboardingFinancialInfoViewModel. This lets the provider supply the dependencies even though
 * the view model has no no-argument constructor.
 */
package com.lornedor.onboarding.ui.financialinfo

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

class SBSOnboardingFinancialInfoViewModelFactory(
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
     * modelClass is never consulted: whatever class is requested, the result is an
     * SBSOnboardingFinancialInfoViewModel, so this factory should only be asked for that view
     * model.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The arguments are positional and must keep the view model constructor's parameter order;
        // the cast to T is unchecked because of generic erasure.
        return SBSOnboardingFinancialInfoViewModel(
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
        ) as T
    }
}
