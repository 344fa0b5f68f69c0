/*
 * Builds SBSOnboardingBasicInfoViewModel for a ViewModelProvider by holding the fourteen use cases
 * it needs and handing them to its constructor. It extends NewInstanceFactory but overrides
 * create, so the reflective no-argument construction is never used. create never looks at
 * modelClass: it returns a new view model on each call and casts it to T.
 */
package com.lornedor.onboarding.ui.basicinfo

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
 * The constructor parameters mirror the view model's constructor in the same order, and each is
 * stored as a private val so that every create call receives the same instances.
 */
class SBSOnboardingBasicInfoViewModelFactory (private val getAccessTokenUseCase: GetAccessTokenUseCase, private val getUserInfoUseCase: GetUserInfoUseCase, private val getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase, private val getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase, private val getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase, private val createCustomerUseCase: CreateCustomerUseCase, private val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase, private val getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase, private val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,private val getStageConfigUseCase: GetStageConfigUseCase,private val getCustomerUseCase:GetCustomerUseCase,private val getCustomerStageDataUseCase:GetCustomerStageDataUseCase,private val submitStageDataUseCase:SubmitStageDataUseCase,private val cancelStageUseCase:CancelStageUseCase) :  ViewModelProvider.NewInstanceFactory() {
    /**
     * The cast to T is unchecked because of type erasure, so the factory should only be asked for
     * SBSOnboardingBasicInfoViewModel; a request for any other class fails only where the result
     * is used as that class.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T = SBSOnboardingBasicInfoViewModel(getAccessTokenUseCase, getUserInfoUseCase, getActiveWorkflowsUseCase, getWorkflowDetailsUseCase, getOnboardingScreenViewDTOUseCase, createCustomerUseCase,checkEligibilityCriteriaUseCase,getOnboardingStageFormUseCase, fetchCustomFieldsUseCase,getStageConfigUseCase,getCustomerUseCase,getCustomerStageDataUseCase,submitStageDataUseCase,cancelStageUseCase) as T
}
