/*
 * Builds SBSOnboardingOffersViewModel for the ViewModelProvider from use cases supplied once at
 * construction. The constructor copies each use case into a private field, and create passes them
 * all to the view model in the order its constructor expects. Each call to create returns a new
 * view model that shares the same use case instances. The requested class is only used for the
 * cast.
 */
package com.lornedor.onboarding.ui.offer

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
import com.lornedor.onboarding.domain.usecases.GetOffersUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase

/**
 * The class is public but the constructor is internal, so only code in this module can build a
 * factory. Outside code can still hold and pass one.
 */
class SBSOnboardingOffersViewModelFactory internal constructor(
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
    getOfferUserCase: GetOffersUseCase,
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * The fields mirror the constructor parameters one for one and are held for the factory's
     * lifetime, so every view model it creates gets the same instances.
     */
    private val accessTokenUseCase: GetAccessTokenUseCase = getAccessTokenUseCase
    private val userInfoUseCase: GetUserInfoUseCase = getUserInfoUseCase
    private val activeWorkflowsUseCase: GetActiveWorkflowsUseCase = getActiveWorkflowsUseCase
    private val workflowDetailsUseCase: GetWorkflowDetailsUseCase = getWorkflowDetailsUseCase
    private val onboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase = getOnboardingScreenViewDTOUseCase
    private val createCustomerUseCase: CreateCustomerUseCase = createCustomerUseCase
    private val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase = checkEligibilityCriteriaUseCase
    private val onboardingStageFormUseCase: GetOnboardingStageFormUseCase = getOnboardingStageFormUseCase
    private val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase = fetchCustomFieldsUseCase
    private val stageConfigUseCase: GetStageConfigUseCase = getStageConfigUseCase
    private val customerUseCase: GetCustomerUseCase = getCustomerUseCase
    private val customerStageDataUseCase: GetCustomerStageDataUseCase = getCustomerStageDataUseCase
    private val submitStageDataUseCase: SubmitStageDataUseCase = submitStageDataUseCase
    private val cancelStageUseCase: CancelStageUseCase = cancelStageUseCase
    /**
     * This must be the last argument, because the view model keeps it for itself and does not pass
     * it to the base class.
     */
    private val getOfferUserCase: GetOffersUseCase = getOfferUserCase

    /**
     * modelClass is never checked, so every request gets an offers view model whatever class is
     * asked for.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The cast to T cannot be checked at runtime because of erasure. A wrong type shows up
        // only where the caller uses the result.
        @Suppress("UNCHECKED_CAST")
        return SBSOnboardingOffersViewModel(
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
            getOfferUserCase
        ) as T
    }
}
