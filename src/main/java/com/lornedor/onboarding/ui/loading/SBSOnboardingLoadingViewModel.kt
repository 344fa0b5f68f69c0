/*
 * Loading-screen ViewModel that adds no behaviour of its own. It passes each of its fifteen use
 * cases unchanged to SBSOnboardingBaseViewModel and only fixes the starting stage. Both
 * initialStage and the private state begin as "init". The init block copies state into the
 * inherited currentStage, so the base class starts at the same stage it reports as initial.
 */
package com.lornedor.onboarding.ui.loading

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
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel

/**
 * Parameter order here must match what SBSOnboardingLoadingViewModelFactory passes positionally.
 * Every parameter has a different type, so a misordered call fails to compile instead of wiring
 * the wrong use case.
 */
class SBSOnboardingLoadingViewModel(
    getAccessTokenUseCase: GetAccessTokenUseCase,
    getUserInfoUseCase: GetUserInfoUseCase,
    getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    createCustomerUseCase: CreateCustomerUseCase,
    checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    getStageConfigUseCase: GetStageConfigUseCase,
    getCustomerUseCase: GetCustomerUseCase,
    getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    submitStageDataUseCase: SubmitStageDataUseCase,
    cancelStageUseCase: CancelStageUseCase,
    getSubscriptionStatsUseCase: GetSubscriptionStatsUseCase
) : SBSOnboardingBaseViewModel(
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
    cancelStageUseCase = cancelStageUseCase,
    getSubscriptionStatsUseCase = getSubscriptionStatsUseCase
) {
    // Overrides the base class's starting stage name with the literal "init", the same value state
    // starts with.
    override val initialStage = "init"
    // Declared above the init block because Kotlin runs property initializers and init blocks top
    // to bottom after the base constructor. That way state already holds "init" when the block
    // reads it.
    private var state: String = "init"

    init {
        // Sets the inherited currentStage after the base constructor has finished, so base code
        // running later sees "init" as the current stage.
        currentStage = state
    }
}
