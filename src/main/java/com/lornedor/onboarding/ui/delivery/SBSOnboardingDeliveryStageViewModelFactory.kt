/*
 * Supplies the delivery-stage screen's view model by holding fourteen onboarding use cases and
 * handing them, in a fixed order, to a new SBSOnboardingDeliveryStageViewModel whenever the
 * lifecycle library asks this factory to create one. The factory keeps no state beyond these
 * references, so every view model it builds shares the same use case objects.
 */
package com.lornedor.onboarding.ui.delivery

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
 * Extends NewInstanceFactory so that ViewModelProvider can call create, and each constructor
 * parameter is stored only to be forwarded there.
 */
class SBSOnboardingDeliveryStageViewModelFactory(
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
     * ViewModelProvider calls this only when its store has no view model for the key yet, so each
     * call yields a fresh instance. modelClass is not read, and the result is always the
     * delivery-stage view model.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The arguments are positional, so their order must follow the view model constructor's
        // parameter order.
        return SBSOnboardingDeliveryStageViewModel(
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
        )
                // The unchecked cast lets the concrete view model be returned as the generic T the
                // caller asked for.
                as
                T
    }
}
