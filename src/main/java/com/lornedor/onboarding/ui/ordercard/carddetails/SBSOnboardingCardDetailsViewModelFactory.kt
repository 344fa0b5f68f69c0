/*
 * Builds the card selection view model for the lifecycle library's view model providers. The
 * factory is constructed once with the fifteen onboarding use cases and keeps them as properties.
 * Each call to create passes those same instances, by name, into a new view model, so every view
 * model this factory makes shares the same use case objects.
 */
package com.lornedor.onboarding.ui.ordercard.carddetails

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
 * Silences the warning raised by casting the built view model to the generic type T in create.
 */
@Suppress("UNCHECKED_CAST")
class SBSOnboardingCardDetailsViewModelFactory(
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
    private val getSubscriptionStatsUseCase: GetSubscriptionStatsUseCase
) : ViewModelProvider.NewInstanceFactory() {
    /**
     * The requested modelClass is never consulted: whatever class is asked for, the result is a
     * new SBSOnboardingCardDetailsViewModel cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Named arguments tie each stored use case to its matching parameter, so reordering the
        // view model's constructor parameters cannot swap two use cases here.
        return SBSOnboardingCardDetailsViewModel(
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
            getSubscriptionStatsUseCase = getSubscriptionStatsUseCase,
        ) as T
    }

}
