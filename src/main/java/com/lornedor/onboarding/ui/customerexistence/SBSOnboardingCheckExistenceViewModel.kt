/*
 * Drives the onboarding step that asks whether the user is already a customer. It turns an action
 * resolved from customerOnboardingConfig into one observable outcome: a process type, a Unit event
 * for the existing-user-type screen, or an error through showError. start attaches the data
 * provider and, for the "user_existence" stage, resolves a default strategy at once. It then loads
 * and emits the screen view in a coroutine. Later option picks are validated, mapped and sent
 * through the same handleStrategy path.
 */
package com.lornedor.onboarding.ui.customerexistence

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.lowcode.view.optionlist.OptionListModel
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.controllers.OptionErrorHandler
import com.lornedor.onboarding.data.model.OnboardingConfigAction
import com.lornedor.onboarding.data.model.OnboardingProcessType
import com.lornedor.onboarding.domain.OnboardingActionStrategy
import com.lornedor.onboarding.domain.strategy.DefaultOnboardingActionStrategy
import com.lornedor.onboarding.domain.strategy.UserSelectionStrategy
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
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch

internal class SBSOnboardingCheckExistenceViewModel(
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
    stage: String
) :
    SBSOnboardingBaseViewModel(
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
    ), OptionErrorHandler {
    private val initialStageName: String = stage
    private var stageName: String = stage
    private val defaultValue = ""

    private val optionsLiveData: MutableLiveData<Any?> = MutableLiveData<Any?>()

    private val processTypeLiveData: MutableLiveData<OnboardingProcessType> = MutableLiveData()

    fun getProcessTypeLiveData(): LiveData<OnboardingProcessType> = processTypeLiveData

    /**
     * LiveData keeps its last value, so an observer attached after the event was set still
     * receives Unit when it subscribes.
     */
    private val existingUserTypeEvent: MutableLiveData<Unit> = MutableLiveData<Unit>()

    fun getExistingUserTypeLiveData(): LiveData<Unit> = existingUserTypeEvent

    /**
     * Reports defaultValue rather than the constructor's stage, so initialStage does not follow
     * the stage this view model was created with.
     */
    override val initialStage: String get() = defaultValue

    override val currentStageName: String get() = stageName

    /**
     * This is the same instance as optionsLiveData, so anything posted to errorMessage reaches
     * observers of either reference.
     */
    override val errorMessage: MutableLiveData<Any?> = optionsLiveData

    override fun setCurrentStage(currentStage: String) {
        this.stageName = currentStage
    }

    /**
     * The qualified super call selects the implementation that OptionErrorHandler provides for
     * errorKey.
     */
    override val errorKey: String get() = super<OptionErrorHandler>.errorKey

    /**
     * The stageName parameter shadows the field, so both the check and the screen load use the
     * value passed here, not currentStageName.
     */
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, entriesCount:Int) {
        setDataProvider(dataProvider)
        // Only this stage resolves a strategy immediately, which can post a process type or fire
        // the event before the screen view has been emitted.
        if (stageName == "user_existence") {
            handleStrategy(DefaultOnboardingActionStrategy(customerOnboardingConfig))
        }
        // viewModelScope cancels this work when the view model is cleared; emitScreenView runs
        // only after the deferred setup has completed.
        viewModelScope.launch {
            setUpScreenViewDTOAsync(stageName, entriesCount).await()
            emitScreenView(screenViewDTO)
        }
    }

    fun onExistenceOptionSelected(selectedOptionForExistence: OptionListModel.OptionListData?) {
        if (!validateSelection(selectedOptionForExistence)) {
            return
        }
        // The option's tag is turned into text and matched against
        // ExistingCustomerSelectionOptions values, and the match is handed to
        // UserSelectionStrategy together with the config.
        val exitingCustomer = ExistingCustomerSelectionOptions.findByValue(selectedOptionForExistence?.getTag().toString())
        handleStrategy(UserSelectionStrategy(customerOnboardingConfig, exitingCustomer))
    }


    private fun handleStrategy(onboardingActionStrategy: OnboardingActionStrategy) {
        Onboarding.finished = false
        // Example: EXECUTE_EXISTING_RETAIL_WORKFLOW posts RETAIL_EXISTING_CUSTOMER,
        // OPEN_EXISTING_USER_TYPE_SCREEN fires the Unit event, NOTHING shows an error with both
        // arguments null, and any other action changes nothing.
        when (customerOnboardingConfig.resolveAction(onboardingActionStrategy).action) {
            OnboardingConfigAction.EXECUTE_RETAIL_ONBOARDING_WORKFLOW -> postProcessType(OnboardingProcessType.ONBOARDING)
            OnboardingConfigAction.EXECUTE_EXISTING_BUSINESS_WORKFLOW -> postProcessType(
                OnboardingProcessType.BUSINESS_EXISTING_CUSTOMER
            )

            OnboardingConfigAction.EXECUTE_EXISTING_RETAIL_WORKFLOW -> postProcessType(OnboardingProcessType.RETAIL_EXISTING_CUSTOMER)
            OnboardingConfigAction.OPEN_EXISTING_USER_TYPE_SCREEN -> existingUserTypeEvent.value = Unit
            OnboardingConfigAction.NOTHING -> showError(null,null)
            else -> {}
           }
    }

    /**
     * Setting value rather than posting means callers must be on the main thread, and active
     * observers see the change synchronously.
     */
    private fun postProcessType(processType: OnboardingProcessType) {
        processTypeLiveData.value = processType
    }

    /**
     * No state of this view model is consulted here besides the shared config.
     */
    fun canSubmit(): Boolean = customerOnboardingConfig.canOnboard()
}
