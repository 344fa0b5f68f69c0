/*
 * Builds the ID legitimation view model by passing it eighteen use cases, which the factory
 * receives once through its constructor. Each create call builds a new view model from those same
 * use-case objects, so every view model this factory produces shares them. The factory keeps no
 * other state. It also ignores which class is requested, so every call returns the same view model
 * type cast to T.
 */
package com.lornedor.onboarding.ui.idlegitimation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.lornedor.onboarding.domain.usecases.AcknowledgeStageUseCase
import com.lornedor.onboarding.domain.usecases.CancelIDLegitimationUseCase
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetIdLegitAccessTokenDataUseCase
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
 * Extends NewInstanceFactory only so it can be handed to ViewModelProvider; the parameterless
 * default creation is replaced by create below.
 */
class SBSOnboardingIDLegitimationViewModelFactory(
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
    private val pollCustomerStageDataUseCase: PollCustomerStageDataUseCase,
    private val cancelIDLegitimationUseCase: CancelIDLegitimationUseCase,
    private val getIdLegitAccessTokenUseCase: DefaultGetIdLegitAccessTokenDataUseCase,
    private val acknowledgeStageUseCase: AcknowledgeStageUseCase,
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * modelClass is never checked and the cast to T is unchecked because of erasure. Requesting
     * any other ViewModel type through this factory therefore fails with ClassCastException where
     * the caller uses the result, not inside this method. The arguments are passed positionally in
     * the order of the view model's constructor parameters.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SBSOnboardingIDLegitimationViewModel(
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
            pollCustomerStageDataUseCase,
            cancelIDLegitimationUseCase,
            getIdLegitAccessTokenUseCase,
            acknowledgeStageUseCase,
        ) as T
}
