/*
 * A view model for a file-preview onboarding screen that reuses the parent document view model's
 * use-case pipeline and changes only how the stage starts. All fourteen use cases pass unchanged
 * to the parent constructor. Calling start stores the data provider, then runs setup in a
 * coroutine while the loading flag is on, and emits the screen view once setup finishes. No screen
 * view is emitted until start has run.
 */
package com.lornedor.onboarding.ui.documentpicker

import androidx.lifecycle.viewModelScope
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
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingDocumentViewModel
import kotlinx.coroutines.launch

class SBSOnboardingFilePreviewViewModel(
    accessTokenUseCase: GetAccessTokenUseCase,
    userInfoUseCase: GetUserInfoUseCase,
    activeWorkflowsUseCase: GetActiveWorkflowsUseCase,
    workflowDetailsUseCase: GetWorkflowDetailsUseCase,
    onboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    createCustomerUseCase: CreateCustomerUseCase,
    checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    onboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    stageConfigUseCase: GetStageConfigUseCase,
    customerUseCase: GetCustomerUseCase,
    customerStageDataUseCase: GetCustomerStageDataUseCase,
    submitStageDataUseCase: SubmitStageDataUseCase,
    cancelStageUseCase: CancelStageUseCase
) : SBSOnboardingDocumentViewModel(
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
    cancelStageUseCase
) {
    /**
     * The default stage name is the snake-case string, while initialStage returns the separate
     * camel-case previewKey; neither value is derived from the other.
     */
    override var currentStageName: String = "file_preview"

    private val previewKey = "filePreview"
    /**
     * A getter rather than a stored value, so each read returns previewKey.
     */
    override val initialStage: String get() = previewKey

    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageActionCode: Int) {
        // Assigned before launch, so the provider is already set when the launched block runs.
        this.dataProvider = dataProvider
        viewModelScope.launch {
            setLoading(true)
            val screenData = setUpScreenViewDTOAsync(
                stageName,
                stageActionCode
            )
            // Suspends until the deferred setup completes, so the loading flag is cleared and
            // screenViewDTO is emitted only after setup. If the awaited work throws, those two
            // steps are skipped and the exception goes to viewModelScope.
            screenData.await()
            setLoading(false)
            emitScreenView(screenViewDTO)
        }
    }
}
