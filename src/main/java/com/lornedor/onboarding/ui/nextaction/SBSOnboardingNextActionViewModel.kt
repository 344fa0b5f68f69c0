/*
 * Drives the onboarding stage that shows a list of next actions the user can pick. start stores
 * the data provider, waits for the base class to set up the screen view, emits it, and then
 * requests the next-action configuration for the current workflow. A successful response goes
 * through publishNextActions, which keeps the raw items for lookup by id and pushes mapped
 * navigation elements to observers. The raw list and the LiveData list change together, so
 * findNextActionItem only resolves ids after a publish. Loading events wrap each request, and
 * failures are routed to showError.
 */
package com.lornedor.onboarding.ui.nextaction

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.OnboardingNextActionItem
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetNextActionConfigurationUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch

class SBSOnboardingNextActionViewModel(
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
    getNextActionConfigurationUseCase: GetNextActionConfigurationUseCase
) : SBSOnboardingBaseViewModel(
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
) {

    /**
     * Stays null until the first publish, so findNextActionItem returns null before the
     * configuration has loaded.
     */
    private var nextActionItems : List<OnboardingNextActionItem>? = null
    /**
     * Held here because the base constructor takes only the other fourteen use cases.
     */
    private val nextActionUseCase: GetNextActionConfigurationUseCase = getNextActionConfigurationUseCase
    override var currentStageName: String = "next_action"
    override val initialStage: String = "NextAction"

    /**
     * Only this class writes the list. Observers get the read-only view below through
     * getNextActionListLiveData.
     */
    private val nextActionList: MutableLiveData<List<SBSNavigationElementDTO>> = MutableLiveData()
    private val nextActionListLiveData: LiveData<List<SBSNavigationElementDTO>> = nextActionList

    /**
     * Mutates the caller's list in place and returns that same instance. If the same list is
     * passed twice, both names are added twice.
     */
    override fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        visibleFields.add("card_categories")
        visibleFields.add("title_label")
        return visibleFields
    }

    // Loads the stage's screen view, then fetches the configured next actions.
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageIndex: Int) {

        this.dataProvider = dataProvider
        // Setting LiveData values must happen on the main thread, and viewModelScope launches on
        // the main dispatcher by default.
        viewModelScope.launch {

            // Awaiting keeps the order: the screen view is emitted and next actions are requested
            // only after setup has finished.
            setUpScreenViewDTOAsync(stageName, stageIndex).await()
            emitScreenView(screenViewDTO)
            fetchNextActionConfiguration()
        }
    }

    fun fetchNextActionConfiguration() {

        // If there is no workflow or workflow code, the request is skipped and no loading event is
        // sent.
        Onboarding.workflow?.workflowCode?.let { workflowCode ->

            loadingEvents.value = Event(true)

            viewModelScope.launch {

                // A null token turns the spinner off and ends the request without showing an
                // error.
                val token = getTokenAsync().await() ?: run {
                    loadingEvents.value = Event(false)
                    return@launch
                }

                when (val result = nextActionUseCase.getNextActionConfiguration(token, workflowCode)) {
                    is Result.Success -> {
                        // The list is published before the loading flag clears, so the items are
                        // in place when the spinner hides.
                        this@SBSOnboardingNextActionViewModel.publishNextActions(result.data)
                        loadingEvents.value = Event(false)
                    }
                    is Result.Error -> {
                        // Loading is cleared before the error is shown. The localization key is
                        // wrapped in an ErrorResponse for showError.
                        loadingEvents.value = Event(false)
                        showError(result.exception, ErrorResponse(result.localizationKey))
                    }
                }
            }
        }
    }

    fun getNextActionListLiveData() : LiveData<List<SBSNavigationElementDTO>> {
        return nextActionListLiveData
    }

    /**
     * Returns the first item whose id matches. Items with a null id never match, and duplicate ids
     * resolve to the earliest one.
     */
    fun findNextActionItem(selectedID: String) : OnboardingNextActionItem? {
        return nextActionItems?.find { it.id == selectedID}
    }

    /**
     * A null list publishes an empty list. The id fills both reference and
     * actionType, so a selection can be resolved through findNextActionItem. For
     * example, id "a" with tags ["x","y"] gives navigationType "x" and reference "a". Missing text
     * becomes "".
     */
    fun publishNextActions(nextActions : List<OnboardingNextActionItem>?) {
        nextActionItems = nextActions
        // Each call replaces the whole list with a new one rather than adding to the previous
        // value.
        nextActionList.value = ArrayList<SBSNavigationElementDTO>().apply {
            nextActions?.forEach { item ->
                add(
                    SBSNavigationElementDTO(
                        title = item.title ?: "",
                        subTitle = item.description ?: "",
                        navigationType = item.tagList?.firstOrNull() ?: "",
                        reference = item.id ?: "",
                        actionType = item.id ?: "",
                        icon = item.icon
                    )
                )
            }
        }
    }
}
