/*
 * Creates the address info view model for a ViewModelProvider, supplying the sixteen onboarding
 * use cases it needs. The caller builds the factory once with every use case, and each create call
 * wraps those same instances in a new SBSOnboardingAddressInfoViewModel, so the view model never
 * looks up its own dependencies.
 */
package com.lornedor.onboarding.ui.addressInfo

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DeleteCustomerDocumentUseCase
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
 * Each parameter is kept only to be forwarded and none is called here; every view model this
 * factory creates shares these same use case instances.
 */
internal class SBSOnboardingAddressInfoViewModelFactory(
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
    private val uploadDocumentUseCase: UploadDocumentUseCase,
    private val deleteDocumentUseCase: DeleteCustomerDocumentUseCase,
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Overriding create means NewInstanceFactory's reflective construction is not used. The
     * requested modelClass is never read and the result is cast to T unchecked, so callers may
     * only request SBSOnboardingAddressInfoViewModel or one of its supertypes such as ViewModel.
     * Arguments are passed by position, so their order has to follow the view model's constructor
     * parameters, ending with deleteDocumentUseCase.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        SBSOnboardingAddressInfoViewModel(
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
            uploadDocumentUseCase,
            deleteDocumentUseCase,
        ) as T
}
