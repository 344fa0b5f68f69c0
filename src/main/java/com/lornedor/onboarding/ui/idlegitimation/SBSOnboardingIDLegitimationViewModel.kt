/*
 * Runs the ID legitimation stage of onboarding: it loads the stage screen, starts or resumes the
 * identity check, and follows the customer's stage state until it succeeds, fails or is cancelled.
 * start loads the screen and calls onStageMatched. That either submits an initiation request,
 * reuses the cached customerStageData, or fetches fresh stage data. onCustomerAttributes then
 * requests the stage config, and applyStageConfig either hands adapter settings to the UI through
 * adapterData or starts polling. Polled states and adapter results are turned into screens by
 * updateScreen. pollJob, verificationJob and initiationPending carry shared state between these
 * asynchronous callbacks.
 */
package com.lornedor.onboarding.ui.idlegitimation

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope

import com.google.gson.JsonObject
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.lowcode.view.fullscreenalert.FullScreenAlertView
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.domain.usecases.AcknowledgeStageUseCase
import com.lornedor.onboarding.domain.usecases.CancelIDLegitimationUseCase
import com.lornedor.onboarding.domain.usecases.CancelIDLegitimationUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.DefaultGetIdLegitAccessTokenDataUseCase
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
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.lowcode.IdLegitimationDataProvider
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import org.json.JSONObject

/**
 * The first fourteen use cases go to the base view model. The last four are kept here for polling,
 * cancelling, fetching the ID legitimation token and acknowledging.
 */
internal class SBSOnboardingIDLegitimationViewModel(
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
    pollCustomerStageDataUseCase: PollCustomerStageDataUseCase,
    cancelIDLegitimationUseCase: CancelIDLegitimationUseCase,
    getIdLegitAccessTokenUseCase: DefaultGetIdLegitAccessTokenDataUseCase,
    acknowledgeStageUseCase: AcknowledgeStageUseCase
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

    // Holds the latest stage data. Its attributes supply state, referenceId and verificationUrl to
    // most methods below, and resetState clears it.
    var customerStageData: OnboardingAPICustomerData? = null
    // Holds the coroutine collecting poll results. It is cancelled on final states, on INITIATED
    // or PENDING, in submitStage, and before polling restarts after an error.
    private var pollJob: Job? = null
    // Holds the delayed reload that waits for a verification URL. It is cancelled once a URL is
    // present.
    private var verificationJob: Job? = null
    // Set by initiateIDLegitimation and cleared by applyStageConfig, so adapter data is emitted
    // once per initiation rather than on every config load.
    private var initiationPending: Boolean = false
    private var stageConfig: OnboardingStageConfig? = null
    private var verificationUrl: String? = null

    private val pollUseCase = pollCustomerStageDataUseCase
    private val cancelUseCase = cancelIDLegitimationUseCase
    val accessTokenUseCase = getIdLegitAccessTokenUseCase
    private val acknowledgeUseCase = acknowledgeStageUseCase

    // Used as the stage name for submit, poll, acknowledge and stage config calls.
    override var currentStageName: String = "id_legitimation"

    private val _adapterData = MutableLiveData<Event<JSONObject>>()
    val adapterData: LiveData<Event<JSONObject>> = _adapterData

    // The first value is the token data returned by the use case. The second is the JSON that the
    // caller passed to fetchIdLegitAccessToken.
    private val _accessTokenData = MutableLiveData<Pair<Any?, JSONObject?>>()
    val accessTokenData: LiveData<Pair<Any?, JSONObject?>> = _accessTokenData

    private val _status = MutableLiveData(SBSOnboardingIDLegitimationStatus.PROCESSING)
    val status: LiveData<SBSOnboardingIDLegitimationStatus> = _status

    // Returns true when the current stage data holds a verification URL. Otherwise it launches a
    // reload after pollingDelay and returns false, so onCustomerAttributes stops until fresh data
    // arrives. The delay is 2000 when the config is not URLBasedConfiguration or its pollingDelay
    // is null.
    private fun checkVerificationUrl(): Boolean {
        verificationUrl = customerStageData?.body?.attributes?.verificationUrl
        return if (verificationUrl == null) {
            // No URL yet: reload the stage data after the configured delay
            verificationJob = viewModelScope.launch {
                val configuration = Onboarding.idLegitimationAdapter?.identityAuthConfig
                val pollingDelay =
                    (configuration as? SBSOnboardingIDLegitimationAdapter.IdentityAuthConfig.URLBasedConfiguration)?.pollingDelay
                        ?: 2000L
                delay(pollingDelay)
                getCustomerStageData()
            }
            false
        } else {
            // The URL has arrived, so any pending delayed reload is no longer needed.
            verificationJob?.cancel()
            true
        }
    }

    private fun initiateIDLegitimation() {
        val data = buildInitiationRequest()
        // The flag is set before the workflow and customer checks, so it is already true when
        // either of them returns early.
        initiationPending = true
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val customerId = getCustomerIdFromSdk() ?: return
        val request = SubmitStageDataUseCaseRequestValue(data)
        // The token comes through a callback, and the submit then runs in viewModelScope. A
        // successful submit goes to handleCustomerResponse in the base class, and an error is
        // shown.
        SBSFoundation.instance.auth.getAccessTokenAsync(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    // Without a token, an "unauthorized" error response is shown and nothing is
                    // submitted.
                    showError(exception, ErrorResponse("unauthorized"))
                    return@launch
                }
                val result = submitStageDataUseCase.submit(
                    token,
                    workflowCode,
                    currentStageName,
                    customerId,
                    request
                )
                if (result is Result.Error) {
                    showError(result.exception, result.errorResponse)
                } else if (result is Result.Success) {
                    handleCustomerResponse(result.data)
                }
            }
        }
    }

    // Gets a token, then collects the poll flow for this stage, passing 10_000 as the first
    // argument. Each Success stores the data and maps its state to a screen. Each Error restarts
    // the whole poll, including a new token request.
    private fun pollCustomerData() {
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val customerId = getCustomerIdFromSdk() ?: return
        SBSFoundation.instance.auth.getAccessTokenAsync(false) { token, exception ->
            pollJob = viewModelScope.launch {
                if (token == null) {
                    showError(exception, ErrorResponse("unauthorized"))
                    return@launch
                }
                pollUseCase.poll(
                    10_000,
                    token,
                    workflowCode,
                    GetCustomerStageDataUseCaseRequestValue(currentStageName, customerId)
                ).collect { result ->
                    if (result is Result.Error) {
                        // Cancelling stops this collection. The new pollCustomerData call assigns
                        // a fresh pollJob in its own callback.
                        pollJob?.cancel()
                        pollCustomerData()
                    } else if (result is Result.Success) {
                        customerStageData = result.data
                        handleCustomerState(customerStageData?.body?.attributes?.state)
                    }
                }
            }
        }
    }

    // The ERROR and FAILED screens share the ERROR icon. They differ only in status, which
    // statusToString turns into "cancelled" or "rejected".
    private fun showErrorScreen() {
        updateScreen(
            FullScreenAlertView.Type.ERROR.typeName,
            SBSOnboardingIDLegitimationStatus.ERROR
        )
    }

    private fun showFailedScreen() {
        updateScreen(
            FullScreenAlertView.Type.ERROR.typeName,
            SBSOnboardingIDLegitimationStatus.FAILED
        )
    }

    private fun showProcessingScreen() {
        updateScreen(
            FullScreenAlertView.Type.LOADING.typeName,
            SBSOnboardingIDLegitimationStatus.PROCESSING
        )
    }

    private fun showSuccessScreen() {
        updateScreen(
            FullScreenAlertView.Type.SUCCESS.typeName,
            SBSOnboardingIDLegitimationStatus.SUCCESS
        )
    }

    // A null or unknown state returns with the screen unchanged. INITIATED and PENDING stop
    // polling and cancel with dismiss set, so a successful cancel resets the stage.
    // AWAITING_VERIFICATION_RESPONSE leaves polling running. The failure states and SUCCESS stop
    // polling before showing their screen.
    private fun handleCustomerState(state: String?) {
        when (CustomerState.findByName(state) ?: return) {
            CustomerState.INITIATED,
            CustomerState.PENDING -> {
                pollJob?.cancel()
                showProcessingScreen()
                cancelIDLegitimation(true)
            }
            CustomerState.AWAITING_VERIFICATION_RESPONSE -> showProcessingScreen()
            CustomerState.FAILURE,
            CustomerState.REJECTED,
            CustomerState.BLOCKED -> {
                pollJob?.cancel()
                showFailedScreen()
            }
            CustomerState.SUCCESS -> {
                pollJob?.cancel()
                showSuccessScreen()
            }
            else -> {}
        }
    }

    // Sets the provider name to the lowercase status, for example "rejected" for FAILED. It then
    // writes iconType into the props of the item identified as "full-screen-alert-default", leaves
    // every other item as it is, publishes the status and emits the screen. Gson's asJsonObject
    // returns the same object, so the original item's props are changed too.
    private fun updateScreen(iconType: String, status: SBSOnboardingIDLegitimationStatus) {
        (dataProvider as? IdLegitimationDataProvider)?.name = statusToString(status)
        val dto = screenViewDTO
        val contents = dto?.contents?.map { item ->
            if (item.identifier == "full-screen-alert-default") {
                val jsonObject = item.props?.asJsonObject
                jsonObject?.addProperty("iconType", iconType)
                item.copy(props = jsonObject)
            } else {
                item
            }
        } ?: emptyList()
        _status.value = status
        dto?.contents = contents
        emitScreenView(dto)
    }

    // Needs a workflow code, a reference ID and a customer ID, and returns silently if any is
    // missing. The body has the shape {"data":{"attributes":{"reference_id":id}}}. On success,
    // stage data is reloaded so that the new state can be handled.
    private fun acknowledgeIDLegitimation() {
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val referenceId = customerStageData?.body?.attributes?.referenceId ?: return
        val customerId = getCustomerIdFromSdk() ?: return
        val requestBody = JsonObject()
            .apply {
                add(
                    "data",
                    JsonObject().apply {
                        add(
                            "attributes",
                            JsonObject()
                                .apply { addProperty("reference_id", referenceId) }
                        )
                    }
                )
            }
        viewModelScope.launch {
            // A null token ends the call without showing an error.
            val token = getTokenAsync().await() ?: return@launch
            val result = acknowledgeUseCase.acknowledgeStageData(
                customerId,
                currentStageName,
                workflowCode,
                token,
                requestBody
            )
            if (result is Result.Error) {
                showError(result.exception, result.errorResponse)
            } else if (result is Result.Success) {
                getCustomerStageData()
            }
        }
    }

    // By default an error is shown on failure and nothing else happens on success. Only with
    // dismiss set does a successful cancel reset the stage.
    private fun cancelIDLegitimation(dismiss: Boolean = false) {
        val workflowCode = Onboarding.workflow?.workflowCode ?: return
        val referenceId = customerStageData?.body?.attributes?.referenceId ?: return
        val customerId = getCustomerIdFromSdk() ?: return
        val request = CancelIDLegitimationUseCaseRequestValue(customerId, referenceId)
        SBSFoundation.instance.auth.getAccessTokenAsync(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    showError(exception, ErrorResponse("unauthorized"))
                    return@launch
                }
                val result = cancelUseCase.cancelIDLegitimation(token, workflowCode, request)
                if (result is Result.Error) {
                    showError(result.exception, result.errorResponse)
                } else if (result is Result.Success && dismiss) {
                    resetState()
                }
            }
        }
    }

    // generate_verification_url is sent as the string "true" or "false", not as a boolean.
    // redirect_url is added only for URL-based configs, and org.json drops the key when
    // redirectURL is null. The result looks like
    // {"data":{"type":"id_legitimation_initiation","attributes":{...}}}.
    private fun buildInitiationRequest(): JSONObject {
        val attributes = JSONObject().apply {
            put(
                "generate_verification_url",
                if (Onboarding.idLegitimationAdapter?.identityAuthConfig?.isUrlBased() == true) "true" else "false"
            )
            if (Onboarding.idLegitimationAdapter?.identityAuthConfig?.isUrlBased() == true) {
                put(
                    "redirect_url",
                    (Onboarding.idLegitimationAdapter?.identityAuthConfig as? SBSOnboardingIDLegitimationAdapter.IdentityAuthConfig.URLBasedConfiguration)?.redirectURL
                )
            }
        }

        val data = JSONObject().apply {
            put("type", "id_legitimation_initiation")
            put("attributes", attributes)
        }

        return JSONObject().apply {
            put("data", data)
        }
    }

    // Maps each status to a lowercase name: PROCESSING gives "in_progress", ERROR gives
    // "cancelled", FAILED gives "rejected" and SUCCESS gives "success".
    private fun statusToString(status: SBSOnboardingIDLegitimationStatus) = when (status) {
        SBSOnboardingIDLegitimationStatus.PROCESSING -> "IN_PROGRESS".lowercase()
        SBSOnboardingIDLegitimationStatus.ERROR -> "CANCELLED".lowercase()
        SBSOnboardingIDLegitimationStatus.FAILED -> "REJECTED".lowercase()
        SBSOnboardingIDLegitimationStatus.SUCCESS -> "SUCCESS".lowercase()
    }

    // FINISHED acknowledges the result. CANCEL shows the error screen and cancels without
    // resetting. Any other result shows a generic error, with a null exception and response, and
    // then cancels.
    fun handleAdapterResult(result: SBSOnboardingIDLegitimationResult) {
        when (result) {
            SBSOnboardingIDLegitimationResult.FINISHED -> acknowledgeIDLegitimation()
            SBSOnboardingIDLegitimationResult.CANCEL -> {
                showErrorScreen()
                cancelIDLegitimation()
            }
            else -> {
                showError(null, null)
                cancelIDLegitimation()
            }
        }
    }

    // customerStageData is cleared first so later stage matching loads fresh data instead of reusing
    // the old attributes.
    fun resetState() {
        // Clearing the cached data here prevents cached-data reuse in onStageMatched after a
        // reset.
        this.customerStageData = null
        showProcessingScreen()
        getCustomer()
        // A loading-off event is posted last, after the customer reload has been started.
        loadingEvents.value = Event(false)
    }

    // Without customer data, stage data is fetched. A pending "id_legitimation_initiation"
    // fieldset in the customer meta starts the initiation. Otherwise the cached stage data is
    // reused, or fetched when it is absent.
    override fun onStageMatched() {
        super.onStageMatched()
        if (customerData == null) {
            getCustomerStageData()
            return
        }
        val pendingFieldset = customerData?.optJSONObject("data")
            ?.optJSONObject("meta")
            ?.let { getPendingFieldsetName(it) }
        if (pendingFieldset == "id_legitimation_initiation") {
            initiateIDLegitimation()
            return
        }
        customerStageData?.let(::onCustomerAttributes) ?: getCustomerStageData()

    }

    // For URL-based configs, processing stops until the stage data holds a verification URL,
    // because checkVerificationUrl schedules the retry. Once past that check, the stage config is
    // requested and loading is switched off.
    override fun onCustomerAttributes(attributes: OnboardingAPICustomerData?) {
        this.customerStageData = attributes
        if (Onboarding.idLegitimationAdapter != null &&
            Onboarding.idLegitimationAdapter?.identityAuthConfig?.isUrlBased() == true
        ) {
            if (!checkVerificationUrl()) return
            this.verificationUrl = attributes?.body?.attributes?.verificationUrl
        }
        getStageConfig(currentStageName)
        loadingEvents.value = Event(false)
    }

    // Without a reference ID, stage data is fetched again and the config is only stored. After an
    // initiation, an adapter config is emitted once as adapterData, with verification_url set to
    // "" when no URL is known.
    override fun applyStageConfig(stageConfig: OnboardingStageConfig?) {
        this.stageConfig = stageConfig
        val referenceId = customerStageData?.body?.attributes?.referenceId ?: run {
            getCustomerStageData()
            return
        }

        val config = stageConfig?.config?.get("adapter")

        if (initiationPending && config != null) {
            initiationPending = false
            val json = JSONObject(config.toString())
            json.put("verification_url", verificationUrl ?: "")
            _adapterData.value = Event(json)
        } else {
            val metaNode = customerStageData?.body?.meta
            if (metaNode != null) {
                val jsonObject = JSONObject(metaNode.toString())
                val pendingFieldset = getPendingFieldsetName(jsonObject)

                if (pendingFieldset == "id_legitimation_response")
                    pollCustomerData()
                else
                    pollCustomerData()
            } else {
                pollCustomerData()
            }
        }
    }

    // Only an error under a URL-based config is taken over, by running the same path as an adapter
    // CANCEL and returning true. Every other result returns false.
    override fun handleStageResult(result: Result<*>): Boolean {
        if (result is Result.Error) {
            if (Onboarding.idLegitimationAdapter?.identityAuthConfig?.isUrlBased() == true) {
                handleAdapterResult(SBSOnboardingIDLegitimationResult.CANCEL)
                return true
            }
        }
        return false
    }

    // The screen is emitted before onStageMatched runs, so later calls to updateScreen find
    // screenViewDTO already set.
    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageIndex: Int) {
        setDataProvider(dataProvider)
        viewModelScope.launch {
            setLoading(true)
            setUpScreenViewDTOAsync(stageName, stageIndex).await()
            setLoading(false)
            emitScreenView(screenViewDTO)
            onStageMatched()
        }
    }


    // Stops polling. The customer is reloaded only when the last known state is SUCCESS, and the
    // attributes argument is not used.
    override fun submitStage(attributes: JSONObject?) {
        pollJob?.cancel()
        if (CustomerState.findByName(customerStageData?.body?.attributes?.state) == CustomerState.SUCCESS) {
            getCustomer()
        }
    }

    // A null token ends the call silently. On success, the token data is published together with
    // the caller's JSON.
    fun fetchIdLegitAccessToken(data: JSONObject?) {
        viewModelScope.launch {
            val token = getTokenAsync().await() ?: return@launch
            when (val result = accessTokenUseCase.getIdLegitAccessTokenData(token)) {
                is Result.Error -> showError(result.exception, result.errorResponse)
                is Result.Success -> {
                    _accessTokenData.value = result.data to data
                }
            }
        }
    }

    // Drives the status LiveData and the provider name set in updateScreen.
    enum class SBSOnboardingIDLegitimationStatus {
        PROCESSING,
        ERROR,
        FAILED,
        SUCCESS
    }
}
