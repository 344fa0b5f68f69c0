/*
 * Runs the AML stage of onboarding: it starts the check if needed, polls for its result and shows
 * that result on a full-screen alert. After the screen view is loaded, onStageMatched reads the
 * pending fieldset from the customer data. If that fieldset is "aml_initiation", it submits an
 * initiate request. Otherwise it polls the "aml_response" stage data once a second. Each polled
 * state is mapped to PROCESSING, WAITING or REJECTED through showStatus, which updates the status
 * LiveData, the provider label and the alert icon together. A success state posts a message once
 * and stops polling.
 */
package com.lornedor.onboarding.ui.aml

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.lowcode.view.fullscreenalert.FullScreenAlertView
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.PollCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCaseRequestValue
import com.lornedor.onboarding.lowcode.AMLDataProvider
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import java.util.Date
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * Every use case except the poll use case is only handed to the base class, so
 * submitStageDataUseCase and the other inherited members come from there.
 */
internal class SBSOnboardingAMLViewModel(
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
    private val pollCustomerStageDataUseCase: PollCustomerStageDataUseCase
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
    cancelStageUseCase = cancelStageUseCase
) {

    // PROCESSING is the initial value. WAITING is chosen once verification has run longer than 15
    // seconds, and REJECTED covers failure, rejected and blocked states.
    enum class SBSOnboardingAMLStatus {
        PROCESSING,
        WAITING,
        REJECTED
    }

    // Used both as the stage name in the submit path and as the "type" of the submitted data.
    // Polling reads the separate "aml_response" stage instead.
    override var currentStageName: String = "aml"

    // Holds the coroutine of the current poll. Each restart replaces it, and any state that is not
    // a waiting state cancels it.
    private var pollJob: Job? = null
    // Captured when the view model is built, not when start runs, so the 15-second threshold
    // counts from construction.
    private val startTime =  Date()

    // Because the status starts as PROCESSING, the first showLoading call returns early and
    // changes neither the label nor the icon.
    private val mutableStatus = MutableLiveData(SBSOnboardingAMLStatus.PROCESSING)
    val status: LiveData<SBSOnboardingAMLStatus> get() = mutableStatus

    private val mutableMessage = MutableLiveData<String>()
    val message: LiveData<String> get() = mutableMessage

    // Produces the lowercase label given to the data provider, for example PROCESSING becomes
    // "in_progress".
    private fun statusToApiValue(status: SBSOnboardingAMLStatus) = when (status) {
        SBSOnboardingAMLStatus.PROCESSING -> "IN_PROGRESS".lowercase()
        SBSOnboardingAMLStatus.WAITING -> "WAITING".lowercase()
        SBSOnboardingAMLStatus.REJECTED -> "REJECTED".lowercase()
    }



    // The screen view is awaited and emitted before onStageMatched runs, so later status changes
    // find screen contents to patch.
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageIndex: Int) {
        this.dataProvider = dataProvider

        viewModelScope.launch {
            setLoading(true)
            setUpScreenViewDTOAsync(stageName, stageIndex).await()
            setLoading(false)
            emitScreenView(screenViewDTO)
            onStageMatched()
        }
    }

    // If the customer data has no "data.meta" object, or the pending fieldset is anything other
    // than "aml_initiation", polling starts directly.
    override fun onStageMatched() {
        super.onStageMatched()

        val dataField = customerData?.optJSONObject("data")
        val metaField = dataField?.optJSONObject("meta")

        if (metaField != null){
            val stateField = getPendingFieldsetName(metaField)

            if(stateField == "aml_initiation"){
                initiateAML()
                return
            }
        }

        pollCustomerData()
    }

    private fun initiateAML(){

        // The resulting body is {"data":{"type":"aml","attributes":{"initiate":"true"}}}, where
        // the flag is the string "true", not a boolean.
        val attr = JSONObject().apply { put("initiate", "true") }

        val data = JSONObject().apply {

            put("type",currentStageName)
            put("attributes",attr)
        }

        val body = JSONObject().apply { put("data",data) }


        // With no workflow code or no customer id, the method returns without showing an error and
        // without polling.
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val customerId = getCustomerIdFromSdk() ?: return

        val requestValue = SubmitStageDataUseCaseRequestValue(body)

        SBSFoundation.getInstance().auth.getAccessToken(false) { token, error ->
            viewModelScope.launch {
                if (token == null) {
                    showError(error, ErrorResponse("unauthorized"))
                    return@launch
                }

                val result = submitStageDataUseCase.submit(
                    token = token,
                    workflowCode = workflowCode,
                    stageName = currentStageName,
                    uuid = customerId,
                    requestValue = requestValue
                )

                // A success only calls getCustomer; this method itself starts no polling.
                if (result is Result.Error) {
                    showError(result.exception, ErrorResponse(result.localizationKey))
                } else if (result is Result.Success) {
                    getCustomer()
                }
            }
        }

    }

    // Like initiateAML, it returns silently when the workflow code or customer id is missing.
    private fun pollCustomerData(){
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val customerId = getCustomerIdFromSdk() ?: return


        SBSFoundation.getInstance().auth.getAccessToken(false) { token, error ->
            pollJob = viewModelScope.launch {

                if (token == null) {
                    showError(error, ErrorResponse("unauthorized"))
                    return@launch
                }


                pollCustomerStageDataUseCase.poll(
                    delay = 1000L,
                    token = token,
                    workflowCode = workflowCode,
                    requestValue = GetCustomerStageDataUseCaseRequestValue(stageName = "aml_response", uuid = customerId)
                ).collect {  result ->

                    // On a polling error, restart polling from scratch
                    if (result is Result.Error) {
                        // Cancelling pollJob cancels the coroutine running this collect. The
                        // recursive call then fetches a new token and stores a new job in pollJob.
                        pollJob?.cancel()
                        pollCustomerData()
                        return@collect
                    }

                    if (result is Result.Success) {
                        polledCustomerData = result.data
                        // The state attribute takes precedence, and status is read only when state
                        // is null.
                        val customerState = polledCustomerData?.body?.attributes?.state ?: polledCustomerData?.body?.attributes?.status
                        val statusReason = polledCustomerData?.body?.attributes?.statusReason

                        handleCustomerState(customerState, statusReason)

                    }
                }
            }
        }
    }

    private fun showLoading(){
        showStatus(FullScreenAlertView.Type.LOADING.typeName,SBSOnboardingAMLStatus.PROCESSING)
    }

    private fun showError(){
        showStatus(FullScreenAlertView.Type.ERROR.typeName,SBSOnboardingAMLStatus.REJECTED)
    }

    private fun showSuccessMessage(){
        mutableMessage.postValue("aml_success_message")
    }

    private fun showWaiting(){
        showStatus(FullScreenAlertView.Type.INFO.typeName,SBSOnboardingAMLStatus.WAITING)
    }

    // Sets the provider label, patches the icon on the "full-screen-alert-default" content, posts
    // the status and re-emits the screen view.
    private fun showStatus(iconType: String , status: SBSOnboardingAMLStatus) {

        // This compares against the current LiveData value, so repeated polls that map to the same
        // status cause no label or screen updates.
        if(mutableStatus.value == status) return

        (dataProvider as? AMLDataProvider)?.setLabel(statusToApiValue(status))

        // Update the icon of the full screen alert to match the new status
        val screenViewDTOContents = screenViewDTO?.contents?.map { dto ->
            if (dto.identifier == "full-screen-alert-default") {
                // The icon property is added to the existing props object itself, which the copied
                // dto then keeps.
                val props = dto.props
                props?.asJsonObject?.addProperty("iconType", iconType)
                dto.copy(props = props)
            } else {
                dto
            }
        } ?: listOf()

        // If screenViewDTO is null, the contents fall back to an empty list and the emit receives
        // null.
        mutableStatus.postValue(status)
        screenViewDTO?.contents = screenViewDTOContents

        emitScreenView(screenViewDTO)
    }

    // Keeps the last successful poll result, replaced on every Success.
    var polledCustomerData: OnboardingAPICustomerData? = null
    // Guards the success branch so the message, getCustomer and loading event fire once even if
    // more success results arrive.
    private var successNotified = false

    fun handleCustomerState(customerState: String?, statusReason: String?){
        // A null state becomes "", which matches no waiting condition and so stops polling without
        // changing the status.
        val normalizedState = customerState.orEmpty()

        // These are substring checks, so any state containing "initiated" counts as still waiting.
        if(normalizedState.contains("awaiting_verification_response") || normalizedState.contains("initiated")){

            // Switch to the waiting state once verification takes longer than 15 seconds
            val diffInSeconds = (Date().time - startTime.time) / 1000

            if(diffInSeconds > 15){
                showWaiting()
            } else {
                showLoading()
            }

        } else {

            // Every other state ends polling here, including unrecognised states that then match
            // neither branch below and leave the status as it was.
            pollJob?.cancel()

            if(normalizedState.contains("failure") || normalizedState.contains("rejected") || normalizedState.contains("blocked")){
                showError()
            } else if(normalizedState.contains("success")) {
                if (!successNotified) {
                    successNotified = true
                    showSuccessMessage()
                    getCustomer()
                    loadingEvents.postValue(Event(false))
                }
            }
        }
    }

}
