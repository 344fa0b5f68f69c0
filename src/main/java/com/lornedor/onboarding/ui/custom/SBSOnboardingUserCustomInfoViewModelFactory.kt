/*
 * Supplies ViewModelProvider with an onboarding custom-info view model built from fifteen use
 * cases that arrive through this class's constructor. The factory keeps each use case in a private
 * field and passes all of them on every create call. Every view model it produces therefore shares
 * the same use-case instances held by the factory. The factory holds no other state, and its
 * fields are set only in the constructor.
 */
package com.lornedor.onboarding.ui.custom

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
import com.lornedor.onboarding.domain.usecases.UploadDocumentUseCase

/**
 * Silences the warning raised by the `as T` cast in create: T is erased at runtime, so the
 * compiler cannot check that the built view model matches the requested type.
 */
@Suppress("UNCHECKED_CAST")
class SBSOnboardingUserCustomInfoViewModelFactory(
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
    private val uploadDocumentUseCase: UploadDocumentUseCase
)
    : ViewModelProvider.Factory, ViewModelProvider.NewInstanceFactory() {

    /**
     * modelClass is never read, and each call constructs a new
     * SBSOnboardingUserCustomInfoViewModel, so this factory yields that one view model type
     * whatever class is passed.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Arguments are positional and follow the factory's constructor order, and the view model
        // receives the factory's own instances rather than new ones.
        return SBSOnboardingUserCustomInfoViewModel(  getAccessTokenUseCase,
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
             uploadDocumentUseCase) as T

    }
}
