/*
 * Supplies the ViewModelProvider with an SBSOnboardingIdInfoViewModel built from sixteen use cases
 * handed to the factory's constructor. The factory keeps them as fields and passes them on
 * unchanged, in constructor order, each time create runs, so every view model it makes shares the
 * same use-case instances. It extends NewInstanceFactory but overrides create, so the parent's
 * no-argument reflective path is not used.
 */
package com.lornedor.onboarding.ui.idinfo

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
 * Factory for creating instances of [SBSOnboardingIdInfoViewModel].
 *
 * Injects required use cases into the ViewModel.
 */
class SBSOnboardingIdInfoViewModelFactory(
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
    private val deleteDocumentUseCase: DeleteCustomerDocumentUseCase
) : ViewModelProvider.NewInstanceFactory() {

    /**
     * Creates a [ViewModel] instance of the specified [modelClass].
     *
     * @param modelClass The [Class] of the [ViewModel] to create.
     * @return The [ViewModel] instance.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The requested modelClass is never checked: every call builds a new
        // SBSOnboardingIdInfoViewModel. Because of type erasure the cast to T is unchecked, so
        // callers must ask only for that class or a supertype, otherwise the mismatch surfaces as
        // a ClassCastException where the caller uses the result. Argument order must match the
        // view model constructor; each parameter has its own type, so a swapped argument fails to
        // compile, but adding or removing a use case means editing this constructor, this call and
        // the view model together.
        return SBSOnboardingIdInfoViewModel(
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
            deleteDocumentUseCase
        ) as T
    }
}
