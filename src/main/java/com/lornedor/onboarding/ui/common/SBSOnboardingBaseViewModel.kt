/*
 * Drives one onboarding stage screen. It fetches access tokens, loads the workflow, creates or
 * fetches the customer profile, and loads the low-code screen, its custom fields and the stage
 * config. It submits the stage data and routes on the customer response's data.meta. Every outcome
 * reaches the screen as an Event posted to one of the paired MutableLiveData/LiveData fields. A
 * stage load runs start, then setUpScreenViewDTOAsync, loadCustomFields, onCustomFieldsLoaded,
 * getStageConfig, applyStageConfig, and finally getCustomerStageData. A submit or cancel ends in
 * handleCustomerResponse and handleCustomerMeta, which pick blocked, KYC, finished,
 * eligibility-info, next-stage or cancel-comment events. Failures pass through showError into
 * handleAdditionalError. setLocalStorage must be called before any storage access.
 */
package com.lornedor.onboarding.ui.common

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.network.SBSErrorUtil
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.common.utils.deleteDirectoryRecursively
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.analytics.OnboardingAnalyticsCategory
import com.lornedor.onboarding.analytics.WorkflowStageAnalyticsEventAction
import com.lornedor.onboarding.analytics.WorkflowStageAnalyticsEventName
import com.lornedor.onboarding.analytics.WorkflowStageErrorAnalyticsEventName
import com.lornedor.onboarding.controllers.DirectoryOperationsHandler
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import com.lornedor.onboarding.data.model.OnboardingActivationScreenEvent
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.data.model.OnboardingFieldValidations
import com.lornedor.onboarding.data.model.OnboardingProcessType
import com.lornedor.onboarding.data.model.OnboardingStageConfig
import com.lornedor.onboarding.data.model.OnboardingWorkflow
import com.lornedor.onboarding.data.model.SBSCustomFields
import com.lornedor.onboarding.domain.entities.EligibilityError
import com.lornedor.onboarding.domain.usecases.CancelStageStatusObserver
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CancelStageUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCancelStageStatusUseCase
import com.lornedor.onboarding.domain.usecases.GetCancelStatusUseCaseImpl
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetProcessTypeCoordinatorUseCase
import com.lornedor.onboarding.domain.usecases.GetProcessTypeCoordinatorUseCaseImpl
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetSubscriptionStatsUseCase
import com.lornedor.onboarding.domain.usecases.GetSubscriptionStatsUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCaseRequestValue
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.lowcode.getAttribute
import com.lornedor.onboarding.lowcode.setOptional
import com.lornedor.onboarding.router.SBSCustomerOnboardingConfig
import com.lornedor.onboarding.utils.SBSOnboardingLocalStorageRepository
import com.lornedor.onboarding.utils.formatDmyToIsoDateTime
import com.lornedor.onboarding.utils.formatDmyToYmd
import java.io.File
import java.io.IOException
import java.util.Locale
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * There is one use case per backend call. Cancellation status and the process type coordinator
 * default to their Impl classes. The subscription stats use case may be null, and then
 * checkForActiveSubscription goes straight to getCustomer(false). The class acts as the
 * CancelStageStatusObserver that handleCustomerMeta passes to the cancel status use case, and as
 * the DirectoryOperationsHandler through deleteDirectory.
 */
open class SBSOnboardingBaseViewModel(
    private val getAccessTokenUseCase: GetAccessTokenUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    private val getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    private val getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    private val createCustomerUseCase: CreateCustomerUseCase,
    private val checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    private val getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    val fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    val getStageConfigUseCase: GetStageConfigUseCase,
    val getCustomerUseCase: GetCustomerUseCase,
    val getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    val submitStageDataUseCase: SubmitStageDataUseCase,
    val cancelStageUseCase: CancelStageUseCase,
    private val getCancelStageStatusUseCase: GetCancelStageStatusUseCase = GetCancelStatusUseCaseImpl(),
    val getProcessTypeCoordinatorUseCase: GetProcessTypeCoordinatorUseCase = GetProcessTypeCoordinatorUseCaseImpl(),
    val getSubscriptionStatsUseCase: GetSubscriptionStatsUseCase? = null,
) : ViewModel(), CancelStageStatusObserver, DirectoryOperationsHandler {
    /**
     * Holds the whole customer response. It is replaced only by setCustomerMeta or by
     * handleCustomerResponse, and the latter only when that response carries data.meta.
     */
    var customerData: JSONObject? = null
    /**
     * The data.meta object of the last routed response. checkOverrides reads it, and the two
     * refresh methods remove keys from it in place before routing it again.
     */
    var customerMeta: JSONObject? = null
        private set
    /**
     * Not the session's customer id; that one comes from getCustomerIdFromSdk. This field is only
     * changed through setCustomerIdValue and subclasses.
     */
    var customerId: String? = null
        protected set
    /**
     * Must be assigned through setLocalStorage before getFromLocalStorage, saveToLocalStorage, a
     * successful createCustomer, or any workflow fetch that reaches isWorkflowMismatch. Otherwise
     * Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var localStorage: SBSOnboardingLocalStorageRepository
    /**
     * Replaced by setUpScreenViewDTOAsync, possibly with null. Its contents list is rewritten by
     * onCustomFieldsLoaded and again by applyStageConfig.
     */
    var screenView: SBSScreenViewDTO? = null
    val screenViewDTO: SBSScreenViewDTO?
        get() = screenView
    /**
     * The accessors are renamed on the JVM because the explicit getDataProvider and
     * setDataProvider functions below would otherwise clash with the generated getter and setter
     * signatures.
     */
    var dataProvider: OnboardingDataProvider? = null
        @JvmName("dataProviderValue") get

        @JvmName("assignDataProvider") set
    /**
     * Renamed for the same signature clash with getCustomFields and setCustomFields.
     * addCustomFieldsToAttributes reads this list when a stage is submitted.
     */
    var customFields: List<OnboardingCustomField>? = null
        @JvmName("customFieldsValue") get

        @JvmName("assignCustomFields") set
    /**
     * start passes this to loadCustomFields, which only skips the fetch for null, so the default
     * still triggers a request.
     */
    open val customFieldDefinitionCode: String = ""
    /**
     * Shared by the three track methods.
     */
    val analyticsController = AnalyticsController()
    /**
     * Created on first use; shouldProceedWithProcess reads its additional-profile flag from it.
     */
    val customerOnboardingConfig: SBSCustomerOnboardingConfig by lazy {
        SBSCustomerOnboardingConfig()
    }
    private val className: String = SBSOnboardingBaseViewModel::class.java.name

    /**
     * Posted only by showError, for VALIDATION_ERROR responses that carry params.
     */
    private val validationErrorEvents = MutableLiveData<Event<JSONArray>>()
    val validationErrorData: LiveData<Event<JSONArray>> = validationErrorEvents
    /**
     * The JVM setter is renamed: setCurrentStage(String) is the stage screens' overridable hook
     * below. Stage view models give their stage through init or setCurrentStage.
     */
    @set:JvmName("assignCurrentStage")
    var currentStage = ""

    /**
     * The stage this view model submits and reads; stage screens name their own.
     */
    open val currentStageName: String
        get() = currentStage

    /**
     * The low-code screen a stage screen starts with.
     */
    open val initialStage: String = ""

    /**
     * Overridable hook; the default only writes the field, through its renamed JVM setter.
     */
    open fun setCurrentStage(stage: String) {
        currentStage = stage
    }

    /**
     * Overridable so a stage can react to the provider. start assigns the field directly, so it
     * bypasses this hook.
     */
    open fun setDataProvider(dataProvider: OnboardingDataProvider) {
        this.dataProvider = dataProvider
    }

    fun getDataProvider(): OnboardingDataProvider? = dataProvider

    /**
     * Overridable; onCustomFieldsLoaded stores the fetched list through it before touching the
     * screen.
     */
    open fun setCustomFields(customFields: List<OnboardingCustomField>?) {
        this.customFields = customFields
    }

    fun getCustomFields(): List<OnboardingCustomField>? = customFields
    /**
     * Written as the "category" of every entry that addCustomFieldsToAttributes puts under
     * custom_fields.
     */
    open val customFieldCategory = "general"
    /**
     * Posted by both getWorkflow overloads, with either the cached workflow or the fetched one.
     */
    private val workflowEvents = MutableLiveData<Event<OnboardingWorkflow>>()
    val workflowData: LiveData<Event<OnboardingWorkflow>> = workflowEvents
    /**
     * Posted by updateHeaderTitle once the title placeholder has been resolved.
     */
    private val headerEvents = MutableLiveData<Event<SBSHeaderElementDTO>>()
    val headerData: LiveData<Event<SBSHeaderElementDTO>> = headerEvents
    /**
     * Protected so subclasses can post screens; emitScreenView drops null screens before posting.
     */
    protected val screenViewEvents = MutableLiveData<Event<SBSScreenViewDTO>>()
    val screenViewData: LiveData<Event<SBSScreenViewDTO>> = screenViewEvents
    /**
     * Posted when no eligibility check is needed for the workflow type, or when the check
     * succeeds.
     */
    private val eligibilityPassedEvents = MutableLiveData<Event<Unit>>()
    val eligibilityPassedData: LiveData<Event<Unit>> = eligibilityPassedEvents
    /**
     * Carries a business error code and its params from handleEligibilityError.
     */
    protected val eligibilityErrorEvents = MutableLiveData<Event<EligibilityError>>()
    val eligibilityErrorData: LiveData<Event<EligibilityError>> = eligibilityErrorEvents
    /**
     * Public and mutable. cancelStage peeks its last value to refuse a second cancel while a
     * request is running.
     */
    val loadingEvents = MutableLiveData<Event<Boolean>>()
    val loadingData: LiveData<Event<Boolean>> = loadingEvents
    /**
     * Not posted in this class; it is protected so subclasses can post navigation targets of any
     * type.
     */
    protected val navigationEvents = MutableLiveData<Event<Any>>()
    val navigationData: LiveData<Event<Any>> = navigationEvents
    /**
     * The general error channel. It receives connectivity, security and invalid_grant errors, plus
     * any error not mapped elsewhere unless showOnlySpecificErrors is set.
     */
    protected val errorEvents = MutableLiveData<Event<ErrorResponse>>()
    val errorEventsData: LiveData<Event<ErrorResponse>> = errorEvents
    /**
     * Receives WORKFLOW_CODE_NOT_FOUND and WORKFLOW_NOT_ACTIVE errors, and the
     * workflow_code_not_found response built by isWorkflowMismatch.
     */
    private val workflowErrorEvents = MutableLiveData<Event<ErrorResponse>>()
    val workflowErrorData: LiveData<Event<ErrorResponse>> = workflowErrorEvents
    /**
     * Carries the stage data attributes as a map, posted by onCustomerAttributes through
     * emitCustomerId.
     */
    private val customerEvents = MutableLiveData<Event<HashMap<String, Any?>>>()
    val customerEventsData: LiveData<Event<HashMap<String, Any?>>> = customerEvents
    private val showLoadingEvent = MutableLiveData<Event<Unit>>()
    val showLoadingEvents: LiveData<Event<Unit>> = showLoadingEvent
    private val workflowRequestEvent = MutableLiveData<Event<Unit>>()
    val workflowRequestEvents: LiveData<Event<Unit>> = workflowRequestEvent
    /**
     * Posted when the stage data request succeeds but returns no attributes.
     */
    private val noCustomerEvents = MutableLiveData<Event<Unit>>()
    val noCustomerData: LiveData<Event<Unit>> = noCustomerEvents
    /**
     * Posted by onStageCancellationStatus when the pending stage was cancelled. It carries the
     * comments text.
     */
    private val cancelCommentEvents = MutableLiveData<Event<String>>()
    val cancelCommentData: LiveData<Event<String>> = cancelCommentEvents
    /**
     * Posted by getNextActionConfigBeforeFinishOnboarding once a workflow reports status finished.
     */
    private val activationEvents = MutableLiveData<Event<OnboardingActivationScreenEvent>>()
    val activationData: LiveData<Event<OnboardingActivationScreenEvent>> = activationEvents
    private val genericErrorEvents = MutableLiveData<Event<Unit>>()
    val genericErrorData: LiveData<Event<Unit>> = genericErrorEvents
    /**
     * Posted for existing customers with no retries left, and for status blocked outside manual
     * review.
     */
    protected val blockedEvents = MutableLiveData<Event<Unit>>()
    val blockedData: LiveData<Event<Unit>> = blockedEvents
    /**
     * Carries the whole eligibility_info object whenever it contains an errors key.
     */
    private val eligibilityInfoEvents = MutableLiveData<Event<JSONObject>>()
    val eligibilityInfoData: LiveData<Event<JSONObject>> = eligibilityInfoEvents
    /**
     * Carries the pending stage name when the cancel status check reports that stage as not
     * cancelled.
     */
    private val nextStageEvents = MutableLiveData<Event<String>>()
    val nextStageData: LiveData<Event<String>> = nextStageEvents
    private val awaitingResponseEvents = MutableLiveData<Event<Unit>>()
    val awaitingResponseData: LiveData<Event<Unit>> = awaitingResponseEvents
    /**
     * Used for the KYC pending and KYC update screens, and also for the product review pending
     * screen from handleSubscriptionStats.
     */
    private val kycErrorEvents = MutableLiveData<Event<SBSErrorActivity.SBSErrorModel>>()
    val kycErrorData: LiveData<Event<SBSErrorActivity.SBSErrorModel>> = kycErrorEvents

    fun getCustomerIdValue(): String? = customerId

    /**
     * Stage screens keep the stage's configured value here (the upload size limit of document
     * stages), read back with [getCustomerIdValue].
     */
    fun setCustomerIdValue(value: String?) {
        customerId = value
    }

    /**
     * Called once the screen has stored the loaded workflow; asks the screen for the customer
     * profile next.
     */
    open fun onWorkflowLoaded() {
        workflowRequestEvent.value = Event(Unit)
    }

    /**
     * Subscriptions first check for an active subscription; every other process creates or
     * fetches the customer profile.
     */
    fun requestWorkflow(isAdditionalProfile: Boolean, customerId: String?) {
        // The process type is compared as a plain string; only "subscription" takes the
        // subscription stats path.
        if (Onboarding.processType == "subscription") {
            checkForActiveSubscription()
        } else {
            createOrFetchCustomerProfile(isAdditionalProfile, customerId)
        }
    }

    /**
     * Shows the loading state on the screen until the next stage opens.
     */
    fun startLoadingScreen() {
        showLoadingEvent.value = Event(Unit)
    }

    /**
     * The list is stored first, so a later submit can split these fields out even when no screen
     * is loaded. If screenView or its contents are null, the method returns before getStageConfig,
     * so the stage config and stage data are not loaded. Custom field elements are appended after
     * the static contents; applyStageConfig then filters and orders them together.
     */
    open fun onCustomFieldsLoaded(customFields: List<OnboardingCustomField>?) {
        setCustomFields(customFields)
        val fieldList: MutableList<SBSDesignElementDTO> = screenView?.contents?.toMutableList() ?: return
        customFields?.forEach { fieldList.add(it.toDesignElement()) }
        screenView?.contents = fieldList
        // Passes no callback, so the result goes to onStageConfigLoaded and from there to
        // applyStageConfig.
        getStageConfig(currentStageName)
    }

    /**
     * Called inside setUpScreenViewDTOAsync after the header is posted and before the deferred
     * completes. start therefore runs after this hook.
     */
    open fun onScreenReady() {}

    /**
     * Does nothing for a missing directory. SecurityException, IOException and any other Exception
     * are logged and swallowed, so callers get no failure signal. The specific catches must stay
     * ahead of the Exception catch.
     */
    override fun deleteDirectory(directory: File) {
        try {
            if (directory.exists()) directory.deleteDirectoryRecursively()
        } catch (e: SecurityException) {
            SBSLogger.logError("SBSOnboardingBaseViewModel", "deleteDirectory", e)
        } catch (e: IOException) {
            SBSLogger.logError("SBSOnboardingBaseViewModel", "deleteDirectory", e)
        } catch (e: Exception) {
            SBSLogger.logError("SBSOnboardingBaseViewModel", "deleteDirectory", e)
        }
    }

    /**
     * Callback from getCancelStageStatus. A cancelled stage posts its comments and stops there;
     * otherwise the pending stage is posted as the next stage.
     */
    override fun onStageCancellationStatus(
        isStageCanceled: Boolean,
        nextStage: String,
        cancellationComments: String,
    ) {
        if (isStageCanceled) {
            cancelCommentEvents.value = Event(cancellationComments)
            return
        }
        nextStageEvents.value = Event(nextStage)
    }

    /**
     * Removing the key from the stored meta in place means the next routing pass no longer sees
     * those comments. When customerMeta is null, nothing is routed.
     */
    fun refreshAfterCancellationComments() {
        customerMeta?.remove("cancellation_comments")
        handleCustomerMeta(customerMeta ?: return)
    }

    /**
     * Once eligibility_info is gone, checkEligibilityInfo returns false and routing continues to
     * the pending stage or the awaiting-response check.
     */
    fun removeEligibilityInfo() {
        customerMeta?.remove("eligibility_info")
        handleCustomerMeta(customerMeta ?: return)
    }

    /**
     * Workflow types that need no check pass at once. A missing workflow code or session customer
     * id returns silently before loading is shown. The empty digital access code fallback is
     * passed as is. A Result.Error goes to handleEligibilityError, so business rule failures
     * become eligibility errors rather than general errors.
     */
    fun checkEligibility() {
        if (!OnboardingProcessType.isEligibilityCheckRequired(Onboarding.workflow?.type)) {
            eligibilityPassedEvents.value = Event(Unit)
            return
        }

        val workflowCode: String = Onboarding.workflow?.code ?: return
        val storedCustomerId: String = getCustomerIdFromSdk() ?: return
        loadingEvents.value = Event(true)

        viewModelScope.launch {
            // getTokenAsync has already reported the failure; this branch only clears the loading
            // state it set above.
            val token: String = getTokenAsync().await() ?: run {
                setLoading(false)
                return@launch
            }
            val requestParams = CheckEligibilityCriteriaUseCaseRequestValue(
                storedCustomerId,
                Onboarding.digitalAccessCode ?: "",
                Onboarding.showAccountList,
            )
            val result = checkEligibilityCriteriaUseCase.checkEligibilityCriteria(token, workflowCode, requestParams)
            // Loading is cleared before routing, so any screen opened by the result does not
            // inherit the spinner.
            setLoading(false)
            when (result) {
                is Result.Error -> handleEligibilityError(result)
                is Result.Success -> eligibilityPassedEvents.value = Event(Unit)
            }
        }
    }

    /**
     * The token comes from the session manager callback. A coroutine is launched inside that
     * callback because the use case call suspends. No loading event is posted on this path. The
     * workflow key falls back from the workflow code to Onboarding.workflowId, and then to an
     * empty string.
     */
    fun checkForActiveSubscription() {
        val storedCustomerId: String = getCustomerIdFromSdk() ?: return

        SBSFoundation.sessionManager.getAccessToken(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    showError(exception, null)
                    return@launch
                }
                val result = getSubscriptionStatsUseCase?.getSubscriptionStats(
                    token,
                    GetSubscriptionStatsUseCaseRequestValue(storedCustomerId, Onboarding.workflow?.code ?: Onboarding.workflowId ?: ""),
                )
                when (result) {
                    // A null result means no stats use case was injected, so the customer is
                    // fetched directly, without the multi-subscription flag.
                    null -> getCustomer(false)
                    is Result.Error -> showError(result.exception, result.errorResponse)
                    is Result.Success -> handleSubscriptionStats(result.data)
                }
            }
        }
    }

    /**
     * peekContent reads the last loading flag without consuming the Event, which blocks repeated
     * cancels while any request is running. The stage falls back to the provider's stage. Because
     * getCurrentStageFromProvider maps "registration" to null, cancelling there with no argument
     * posts a generic error. A missing workflow code or customer id returns silently.
     */
    fun cancelStage(lastStage: String? = null) {
        if (loadingEvents.value?.peekContent() == true) return

        val stage: String = lastStage ?: getCurrentStageFromProvider() ?: run {
            emitGenericError()
            return
        }

        val workflowCode: String = Onboarding.workflow?.code ?: return
        val storedCustomerId: String = getCustomerIdFromSdk() ?: return

        val requestParams = CancelStageUseCaseRequestValue(storedCustomerId, stage)
        loadingEvents.value = Event(true)

        // A successful cancel returns a customer response, which goes through the same meta
        // routing as a submit.
        SBSFoundation.sessionManager.getAccessToken(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    setLoading(false)
                    showError(exception, null)
                    return@launch
                }
                val result = cancelStageUseCase.cancelStage(token, workflowCode, requestParams)
                setLoading(false)
                when (result) {
                    is Result.Error -> showError(result.exception, result.errorResponse)
                    is Result.Success -> handleCustomerResponse(result.data)
                }
            }
        }
    }

    fun emitGenericError() {
        genericErrorEvents.value = Event(Unit)
    }

    /**
     * Only a header with a title is rewritten. The title text is used as a key into the provider's
     * object data, and the text becomes empty when the provider is null or the lookup yields null.
     * A null header is not posted.
     */
    private fun updateHeaderTitle(header: SBSHeaderElementDTO?) {
        val title = header?.title
        if (title != null) {
            // Resolves the title placeholder against the stage data
            header.title = title.copy(text = dataProvider?.objectDataProvider?.getValue(header.title?.text ?: "") ?: "")
        }
        emitHeader(header)
    }

    /**
     * The checks run in a fixed order: workflow status first (retries, KYC, finished or blocked),
     * then eligibility errors, then the pending stage. The first check that handles the meta ends
     * routing. A pending stage equal to this screen's stage calls onStageMatched; any other
     * pending stage is handed to the cancel status use case, which answers through
     * onStageCancellationStatus.
     */
    open fun handleCustomerMeta(meta: JSONObject) {
        val pendingStageName = getPendingStageName(meta)
        if (!handleWorkflowStatus(meta, pendingStageName) && !checkEligibilityInfo(meta)) {
            if (pendingStageName != null) {
                if (pendingStageName == currentStageName) {
                    onStageMatched()
                    return
                }
                // The meta is round-tripped through its string form because this use case takes a
                // Gson JsonObject, not an org.json object.
                getCancelStageStatusUseCase.getCancelStageStatus(
                    JsonParser.parseString(meta.toString()).asJsonObject,
                    pendingStageName,
                    this,
                )
                return
            }
            // Handle awaiting response when no stage is pending
            if (meta.has("status_reason") && meta.getString("status_reason") == "awaiting_response") {
                awaitingResponseEvents.value = Event(Unit)
            }
        }
    }

    /**
     * A null result posts the no-customer event instead of the attributes. The loaded hook runs in
     * both cases.
     */
    open fun onCustomerAttributes(attributes: OnboardingAPICustomerData?) {
        if (attributes != null) {
            emitCustomerId(attributes)
        } else {
            noCustomerEvents.value = Event(Unit)
        }
        onCustomerAttributesLoaded(attributes)
    }

    open fun onCustomerAttributesLoaded(attributes: OnboardingAPICustomerData?) {}

    /**
     * remaining_retry_count defaults to -1, so a missing key never blocks; only exactly 0 blocks
     * an existing-customer workflow. A submitted KYC review shows the pending screen. The status
     * checks are skipped while the next stage is "aml". For example, status "blocked" with next
     * stage "manual_review" returns false, and routing moves on to the pending stage.
     */
    private fun handleWorkflowStatus(meta: JSONObject, nextStage: String?): Boolean {
        val isExistingCustomer = OnboardingProcessType.isExistingCustomer(Onboarding.workflow?.type)
        val remainingRetryCount = meta.optInt("remaining_retry_count", -1)
        if (isExistingCustomer && remainingRetryCount == 0) {
            blockedEvents.value = Event(Unit)
            return true
        }

        val isKycReviewWorkflow = Onboarding.workflow?.type == "kyc_review"
        val isKycSubmitted = meta.optBoolean("is_kyc_submitted", false)
        if (isKycReviewWorkflow && isKycSubmitted) {
            showKycPendingScreen()
            return true
        }

        val workflowStatus = meta.optString("status", "")
        if (!workflowStatus.isNullOrEmpty() && nextStage != "aml") {
            if (handleFinishedOrBlockedStatus(workflowStatus, nextStage)) {
                return true
            }
        }
        return false
    }

    /**
     * "finished" always ends routing and loads the activation config. "blocked" ends routing
     * unless the next stage is manual review. Any other status returns false.
     */
    private fun handleFinishedOrBlockedStatus(status: String, nextStage: String?): Boolean {
        if (status == "finished") {
            getNextActionConfigBeforeFinishOnboarding()
            return true
        }
        if (status == "blocked" && nextStage != "manual_review") {
            blockedEvents.value = Event(Unit)
            return true
        }
        return false
    }

    /**
     * A connectivity, security or invalid_grant error is posted as is, even when
     * showOnlySpecificErrors is set. After that the error message is checked for an employee-led
     * KYC in progress, and then the error code is mapped. RESOURCE_NOT_FOUND is dropped silently.
     * UNEXPECTED_WORKFLOW_OPERATION triggers a fresh customer fetch instead of an error. Unmapped
     * codes, and a null response reported as unknown_error, reach the screen only when
     * showOnlySpecificErrors is false.
     */
    private fun handleAdditionalError(
        exception: Exception?,
        errorResponse: ErrorResponse?,
        showOnlySpecificErrors: Boolean,
    ) {
        if (exception != null) {
            SBSLogger.logError("SBSOnboardingBaseViewModel", "handleAdditionalError", exception)
        }

        if (errorResponse != null) {
            if (
                errorResponse.errorType == SBSErrorUtil.TYPE.NO_INTERNET ||
                errorResponse.errorType == SBSErrorUtil.TYPE.SECURITY ||
                errorResponse.errorMessage == "invalid_grant"
            ) {
                errorEvents.value = Event(errorResponse)
                return
            }
            // The message is lowercased with Locale.ROOT, so the match does not change with the
            // device language.
            if (SBSOnboardingErrorMessage.fromValue(errorResponse.errorMessage?.lowercase(Locale.ROOT)) ==
                SBSOnboardingErrorMessage.SB_ONB_EMPLOYEE_LED_KYC_IN_PROGRESS
            ) {
                showKycUpdateScreen()
                return
            }
            // This step matches on errorCode, unlike the step above, which matches on
            // errorMessage.
            when (SBSOnboardingErrorMessage.fromValue(errorResponse.errorCode)) {
                SBSOnboardingErrorMessage.RESOURCE_NOT_FOUND -> return
                SBSOnboardingErrorMessage.WORKFLOW_CODE_NOT_FOUND,
                SBSOnboardingErrorMessage.WORKFLOW_NOT_ACTIVE,
                -> workflowErrorEvents.value = Event(errorResponse)
                SBSOnboardingErrorMessage.SB_ONB_RETAIL_PROFILE_ALREADY_EXISTS,
                SBSOnboardingErrorMessage.SB_ONB_RETAIL_ONBOARDING_NOT_SUPPORTED,
                -> errorEvents.value = Event(errorResponse)
                SBSOnboardingErrorMessage.UNEXPECTED_WORKFLOW_OPERATION -> getCustomer(false)
                else -> if (!showOnlySpecificErrors) errorEvents.value = Event(errorResponse)
            }
        } else if (!showOnlySpecificErrors) {
            errorEvents.value = Event(ErrorResponse("unknown_error"))
        }
    }

    /**
     * Despite its name, this posts the whole attributes map of the stage data body, not only an
     * id.
     */
    private fun emitCustomerId(customerData: OnboardingAPICustomerData) {
        customerEvents.value = Event(customerData.body.attributes.toMap())
    }

    private fun emitHeader(fieldsetHeader: SBSHeaderElementDTO?) {
        fieldsetHeader ?: return
        headerEvents.value = Event(fieldsetHeader)
    }

    open fun emitScreenView(screenView: SBSScreenViewDTO?) {
        screenView ?: return
        screenViewEvents.value = Event(screenView)
    }

    protected fun emitActivationScreen(nextScreenConfig: OnboardingActivationScreenEvent) {
        activationEvents.value = Event(nextScreenConfig)
    }

    /**
     * The sticky button is removed unless the KYC attributes say that user action is required.
     * When kycAttributes is null, it is removed as well.
     */
    fun showKycPendingScreen() {
        val errorModel = SBSErrorActivity.SBSErrorModel().apply {
            sbsErrorScreen = ScreenMapping.KYC_PENDING_APPROVAL.getScreen()
            packageName = LowCodeController.PACKAGE.ONBOARDING
        }

        val stickyButton = listOf("kyc-pending-approval-sticky-button")
        val kycAttributes = Onboarding.kycAttributes
        // The sticky action button is only kept when the KYC attributes require user action.
        errorModel.bottomIdentifierToRemove = if (kycAttributes?.isActionRequired == true) null else stickyButton
        kycErrorEvents.value = Event(errorModel)
    }

    /**
     * Uses the same button rule as the KYC pending screen, with the update-in-progress screen and
     * button identifier.
     */
    fun showKycUpdateScreen() {
        val errorModel = SBSErrorActivity.SBSErrorModel().apply {
            sbsErrorScreen = ScreenMapping.KYC_UPDATE_IN_PROGRESS_INFO.getScreen()
            packageName = LowCodeController.PACKAGE.ONBOARDING
        }

        val stickyButton = listOf("kyc-update-in-progress-sticky-button")
        val kycAttributes = Onboarding.kycAttributes
        errorModel.bottomIdentifierToRemove = if (kycAttributes?.isActionRequired == true) null else stickyButton
        kycErrorEvents.value = Event(errorModel)
    }

    /**
     * The request body has the form {"data":{"type":"customer","attributes":{...}}}. Its
     * attributes map user info claims: given_name to first_name, family_name to last_name,
     * preferred_username to user_name, user to uid. Phone is added only when mobileNumber exists.
     * A missing token, user info or workflow code ends the call; the first two have already posted
     * an error.
     */
    internal fun createCustomer() {
        viewModelScope.launch {
            val token: String = getTokenAsync().await() ?: return@launch
            val customerJson: JSONObject = getUserInfo() ?: return@launch
            val payload = JSONObject()
            val data = JSONObject()
            val attributes = JSONObject().apply {
                put("email", customerJson.optString("email"))
                put("first_name", customerJson.optString("given_name"))
                put("last_name", customerJson.optString("family_name"))
                put("user_name", customerJson.optString("preferred_username"))
                if (customerJson.has("mobileNumber")) {
                    put("phone", customerJson.optString("mobileNumber"))
                }
                put("uid", customerJson.optString("user"))
            }

            data.put("type", "customer")
            data.put("attributes", attributes)
            payload.put("data", data)
            val workflowCode: String = Onboarding.workflow?.code
                ?: return@launch

            val requestParams = CreateCustomerUseCaseRequestValue(payload)
            when (val result = createCustomerUseCase.createCustomer(token, workflowCode, requestParams)) {
                is Result.Error -> {
                    Onboarding.isCustomerCreated = false
                    showError(result.exception, result.errorResponse)
                }

                is Result.Success -> {
                    // The new customer's id is used to fetch a token scoped to that customer. Only
                    // when that succeeds is the customer marked created, the workflow code and
                    // process type stored, and the response routed.
                    val createdCustomerId = result.data.getJSONObject("data").optString("id")
                    if (isTokenRefreshed(createdCustomerId)) {
                        Onboarding.isCustomerCreated = true
                        // The workflow code is stored under the session's customer id as the key;
                        // isWorkflowMismatch later reads it back under that same key.
                        saveToLocalStorage(getCustomerIdFromSdk() ?: "", workflowCode)
                        saveToLocalStorage("process_type", Onboarding.processType)
                        handleCustomerResponse(result.data)
                    }
                }
            }
        }
    }

    /**
     * Asks for a token scoped to the given customer id. A failure has already been shown when this
     * returns false, so callers just stop.
     */
    internal suspend fun isTokenRefreshed(customerId: String): Boolean {
        return when (val result = getAccessTokenUseCase.getAccessToken(customerId)) {
            is Result.Error -> {
                showError(result.exception, result.errorResponse)
                false
            }

            is Result.Success -> true
        }
    }

    /**
     * Connectivity, security and invalid_grant errors go straight to handleAdditionalError.
     * VALIDATION_ERROR with params posts only those params that are JSONObjects, as one JSONArray;
     * without params it falls out of the when and reaches the final call. WORKFLOW_STATE_NOT_FOUND
     * recreates the customer instead of showing an error. Every other code, and a null response,
     * ends in handleAdditionalError.
     */
    open fun showError(
        exception: Exception?,
        errorResponse: ErrorResponse?,
        showOnlySpecificErrors: Boolean = false,
    ) {
        if (errorResponse != null) {
            if (errorResponse.errorType == SBSErrorUtil.TYPE.NO_INTERNET ||
                errorResponse.errorType == SBSErrorUtil.TYPE.SECURITY ||
                errorResponse.errorMessage == "invalid_grant"
            ) {
                handleAdditionalError(exception, errorResponse, showOnlySpecificErrors)
                return
            }
            when (SBSOnboardingErrorMessage.fromValue(errorResponse.errorCode)) {
                SBSOnboardingErrorMessage.VALIDATION_ERROR -> {
                    val details = errorResponse.params
                    if (details != null) {
                        val validationErrors = JSONArray()
                        for (detail in details) {
                            if (detail is JSONObject) {
                                validationErrors.put(detail)
                            }
                        }
                        validationErrorEvents.value = Event(validationErrors)
                        return
                    }
                }

                SBSOnboardingErrorMessage.WORKFLOW_STATE_NOT_FOUND -> {
                    // The customer is created anew; any failure of that request comes back through
                    // this same method.
                    createCustomer()
                    return
                }

                else -> {
                    handleAdditionalError(exception, errorResponse, showOnlySpecificErrors)
                    return
                }
            }
        }
        handleAdditionalError(exception, errorResponse, showOnlySpecificErrors)
    }

    /**
     * Only a BUSINESS error with a non-null code becomes an eligibility error carrying its params
     * as a list. Everything else is shown as a normal error.
     */
    fun handleEligibilityError(response: Result.Error) {
        if (response.errorResponse?.errorType == SBSErrorUtil.TYPE.BUSINESS) {
            val error = response.errorResponse?.errorCode
            if (error != null) {
                eligibilityErrorEvents.value = Event(
                    EligibilityError(error, response.errorResponse?.params?.toList()),
                )
                return
            }
        }
        showError(response.exception, response.errorResponse)
    }

    /**
     * submitStage calls this after clearing loading and before the default routing. Returning true
     * means the subclass handled the result, and the error or customer response routing is
     * skipped.
     */
    open fun handleStageResult(result: Result<*>): Boolean {
        return false
    }

    /**
     * The coordinator decides back navigation from the provider's stage and the additional-profile
     * flag. A null coordinator lets the process continue.
     */
    fun shouldProceedWithProcess(createNewProfile: Boolean): Boolean {
        val isAdditionalProfileEnabled = customerOnboardingConfig.isAdditionalProfileEnabled
        val processTypeCoordinator = getProcessTypeCoordinatorUseCase.getProcessTypeCoordinator(createNewProfile)
        return processTypeCoordinator?.isBackNavigationEnabled(getCurrentStageFromProvider(), isAdditionalProfileEnabled) ?: true
    }

    /**
     * The registration stage is reported as no stage, so cancelStage with no argument posts a
     * generic error there.
     */
    open fun getCurrentStageFromProvider(): String? {
        if (dataProvider?.getStageName() == "registration") return null
        return dataProvider?.getStageName()
    }

    /**
     * The deferred fetches the screen, clears loading, and replaces screenView even with a null
     * result. It then resolves and posts the header, calls onScreenReady, and yields screenView.
     * Callers must await it before relying on screenView, as start does.
     */
    protected fun setUpScreenViewDTOAsync(
        stageName: String,
        stageActionCode: Int,
        bottomIdentifiersToRemove: List<String>? = null,
    ): Deferred<SBSScreenViewDTO?> {
        val deferred = viewModelScope.async {
            val result = getOnboardingScreenViewDTOUseCase.getOnboardingScreenViewDTO(
                GetOnboardingScreenViewDTOUseCaseRequestValue(
                    stageName,
                    stageActionCode,
                    bottomIdentifiersToRemove,
                ),
            )
            setLoading(false)
            screenView = result
            updateHeaderTitle(screenView?.header)
            onScreenReady()
            screenView
        }
        setLoading(true)
        return deferred
    }

    /**
     * The title text of the loaded screen's header.
     */
    open fun getScreenTitle(): String? = screenView?.header?.title?.text

    fun setLoading(loading: Boolean) {
        loadingEvents.value = Event(loading)
    }

    /**
     * The default is converted with toString; a null default stays null.
     */
    fun getFromLocalStorage(
        key: String,
        defaultValue: Any? = null,
    ): String? {
        return localStorage.getString(key, defaultValue?.toString())
    }

    fun saveToLocalStorage(
        key: String,
        value: Any?,
    ) {
        localStorage.putValue(key, value)
    }

    open fun setLocalStorage(storageImpl: SBSOnboardingLocalStorageRepository) {
        localStorage = storageImpl
    }

    /**
     * The provider is set before the fetch, so updateHeaderTitle can resolve the title. Custom
     * fields load only after the screen is awaited, because onCustomFieldsLoaded appends to
     * screenView contents and returns when they are missing.
     */
    open fun start(
        dataProvider: OnboardingDataProvider,
        stageName: String,
        stageActionCode: Int,
    ) {
        this.dataProvider = dataProvider
        viewModelScope.launch {
            setUpScreenViewDTOAsync(stageName, stageActionCode).await()
            loadCustomFields(customFieldDefinitionCode)
        }
    }

    /**
     * A workflow already held in Onboarding.workflow is posted without a request. A fetched
     * workflow is posted only if isWorkflowMismatch finds no conflict, and that check has already
     * posted its own error.
     */
    fun getWorkflow(workflowId: String) {
        viewModelScope.launch {
            val currentWorkflow = Onboarding.workflow
            if (currentWorkflow != null) {
                workflowEvents.value = Event(currentWorkflow)
                return@launch
            }
            val token: String = getTokenAsync().await() ?: return@launch
            when (val result = getWorkflowDetailsUseCase.getWorkflowDetails(token, workflowId)) {
                is Result.Error -> {
                    showError(result.exception, result.errorResponse)
                }

                is Result.Success -> {
                    if (!isWorkflowMismatch(result.data)) workflowEvents.value = Event(result.data)
                }
            }
        }
    }

    /**
     * Uses the first active workflow returned. An empty list is reported through showError with no
     * details, which ends up as an unknown_error event.
     */
    fun getWorkflow(
        digitalAccessCode: String,
        uniqueWorkflowCode: String,
        processType: String,
    ) {
        viewModelScope.launch {
            val currentWorkflow = Onboarding.workflow
            if (currentWorkflow != null) {
                workflowEvents.value = Event(currentWorkflow)
                return@launch
            }
            val token: String = getTokenAsync().await() ?: return@launch
            when (
                val result = getActiveWorkflowsUseCase.getActiveWorkflows(
                    token,
                    digitalAccessCode,
                    uniqueWorkflowCode,
                    processType,
                )
            ) {
                is Result.Error -> {
                    showError(result.exception, result.errorResponse)
                }

                is Result.Success -> {
                    val firstWorkflow = result.data.firstOrNull()
                    if (firstWorkflow != null) {
                        if (!isWorkflowMismatch(firstWorkflow)) {
                            workflowEvents.value = Event(firstWorkflow)
                        }
                    } else {
                        showError(null, null)
                    }
                }
            }
        }
    }

    /**
     * Subscriptions and sessions without a customer id never mismatch. A mismatch needs a stored
     * workflow code that differs from this one and a stored process type equal to the current one.
     * For example, stored "A" with process type "retail" against fetched "B" under "retail" posts
     * workflow_code_not_found and returns true. With a stored process type "business" it returns
     * false.
     */
    private fun isWorkflowMismatch(workflow: OnboardingWorkflow): Boolean {
        if (Onboarding.processType == "subscription") return false
        val storedWorkflowCode = localStorage.getString(getCustomerIdFromSdk() ?: return false, null)
        if (storedWorkflowCode != null) {
            val storedProcessType = localStorage.getString("process_type", null)
            if (storedWorkflowCode != workflow.code && storedProcessType == Onboarding.processType) {
                workflowErrorEvents.value = Event(ErrorResponse("workflow_code_not_found"))
                return true
            }
        }
        return false
    }

    /**
     * Existing-customer workflow types get the blocked error screen. Every other type gets
     * key-based manual review texts with an exit action back to home.
     */
    fun getErrorDataForManualReview(): SBSErrorActivity.SBSErrorModel {
        return if (OnboardingProcessType.isExistingCustomer(Onboarding.workflow?.type)) {
            SBSErrorActivity.SBSErrorModel().apply {
                sbsErrorScreen = ScreenMapping.EXISTING_CUSTOMER_BLOCKED_ERROR.getScreen()
                packageName = LowCodeController.PACKAGE.ONBOARDING
            }
        } else {
            SBSErrorActivity.SBSErrorModel().apply {
                titleKey = "manual_review_failure_title"
                descriptionKey = "manual_review_failure_description"
                buttonKey = "exit"
                packageName = LowCodeController.PACKAGE.ONBOARDING
                action = "back_to_home"
            }
        }
    }

    /**
     * A positive pending_review_count shows the product review pending screen. A missing count
     * reads as 0 and continues to the customer fetch without the multi-subscription flag.
     */
    internal fun handleSubscriptionStats(subscriptionStats: JSONObject) {
        if (subscriptionStats.optInt("pending_review_count", 0) > 0) {
            val errorModel = SBSErrorActivity.SBSErrorModel().apply {
                sbsErrorScreen = ScreenMapping.PRODUCT_REVIEW_PENDING.getScreen()
                packageName = LowCodeController.PACKAGE.ONBOARDING
            }
            kycErrorEvents.value = Event(errorModel)
            return
        }
        getCustomer(false)
    }

    fun trackLogoutEvent() {
        analyticsController.trackEvent(
            ClickActionEvent(
                AnalyticsEventName.LogoutConfirm,
                FoundationAnalyticsCategory.More(FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.Profile),
                ClickType.SELECT,
                AnalyticsEventAction.LogoutConfirm,
            ),
        )
    }

    /**
     * The event name and action use the stageName argument, but the subcategory uses this view
     * model's currentStageName. Null attributes are filtered out before the unchecked cast, so the
     * map holds no null values.
     */
    fun trackWorkflowStageAnalyticsEvent(
        stageName: String,
        processType: String,
        workflow: OnboardingWorkflow?,
        uniqueWorkflowCode: String?,
    ) {
        val eventName =
            WorkflowStageAnalyticsEventName(
                stageName,
                processType,
            )
        val subCategory =
            OnboardingAnalyticsCategory.WorkflowStageAnalyticsSubCategory(
                currentStageName,
            )
        val category =
            OnboardingAnalyticsCategory(
                subCategory,
                processType,
            )
        val clickAction =
            WorkflowStageAnalyticsEventAction(
                stageName,
            )
        val workflowAttributes = mapOf(
            "workflow_code" to workflow?.code,
            "workflow_version" to workflow?.version?.toInt(),
            "unique_workflow_code" to uniqueWorkflowCode,
        )
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName,
                category,
                ClickType.SELECT,
                clickAction,
                @Suppress("UNCHECKED_CAST")
                (workflowAttributes.filterValues { it != null } as Map<String, Any>),
            ),
        )
    }

    /**
     * Unlike the stage event, the subcategory here uses the stageName argument. error_params is
     * joined with commas, or left empty, so it is always kept. error_message is dropped when
     * descriptionKey is null.
     */
    fun trackWorkflowStageAnalyticsErrorEvent(
        errorModel: SBSErrorActivity.SBSErrorModel,
        stageName: String,
        processType: String,
        workflow: OnboardingWorkflow?,
        uniqueWorkflowCode: String?,
        tag: String?,
    ) {
        val eventName =
            WorkflowStageErrorAnalyticsEventName(
                processType,
                tag,
            )
        val subCategory =
            OnboardingAnalyticsCategory.WorkflowStageAnalyticsSubCategory(
                stageName,
            )
        val category =
            OnboardingAnalyticsCategory(
                subCategory,
                processType,
            )

        val workflowAttributes = mapOf(
            "workflow_code" to workflow?.code,
            "workflow_version" to workflow?.version?.toInt(),
            "unique_workflow_code" to uniqueWorkflowCode,
            "error_message" to errorModel.descriptionKey,
            "error_params" to (errorModel.params?.joinToString(",") ?: ""),
        )
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName,
                category,
                ScreenType.ERROR,
                AnalyticsEventAction.ErrorMessageDisplayed,
                @Suppress("UNCHECKED_CAST")
                (workflowAttributes.filterValues { it != null } as Map<String, Any>),
            ),
        )
    }

    /**
     * The token is requested without a customer id. A failure is reported through handleTokenError
     * and yields null, and every caller returns on null.
     */
    fun getTokenAsync(): Deferred<String?> = viewModelScope.async {
        val result = getAccessTokenUseCase.getAccessToken(null)
        if (result is Result.Success) {
            result.data.accessToken
        } else {
            handleTokenError(result as? Result.Error)
            null
        }
    }

    /**
     * Only a NO_INTERNET error is shown as such, through showError to the error channel. Any other
     * failure, including a result that is not a Result.Error, becomes a generic error.
     */
    private fun handleTokenError(error: Result.Error?) {
        if (error != null && error.errorResponse?.errorType == SBSErrorUtil.TYPE.NO_INTERNET) {
            showError(error.exception, error.errorResponse)
            return
        }
        emitGenericError()
    }

    /**
     * Reads user info synchronously; any failure posts a generic error and returns null.
     */
    private fun getUserInfo(): JSONObject? {
        val result = getUserInfoUseCase.getUserInfo()
        if (result is Result.Success) {
            return result.data
        }
        emitGenericError()
        return null
    }

    fun getCustomerIdFromUserInfo(): String? {
        val result = getUserInfoUseCase.getUserInfo()
        if (result is Result.Success) {
            return result.data.getString("customer_id")
        }
        emitGenericError()
        return null
    }

    /**
     * Reads the customer_id claim from the session's user info. It returns null when there is no
     * user info or the key is absent.
     */
    fun getCustomerIdFromSdk(): String? {
        val userInfo = SBSFoundation.sessionManager.userInfo
        if (userInfo != null && userInfo.has("customer_id")) {
            return SBSFoundation.sessionManager.userInfo?.getString("customer_id")
        }
        return null
    }

    /**
     * The customer id falls back to the session's user claim. The multi-subscription flag is sent
     * only when the argument is true and the current stage is init, card_selection or
     * account_selection. For example, getCustomer() on "init" sends true, while getCustomer(false)
     * on "init" sends false.
     */
    fun getCustomer(isMultiSubscriptionStage: Boolean = true) {
        val workflowCode: String = Onboarding.workflow?.code ?: return
        val storedCustomerId: String = getCustomerIdFromSdk()
            ?: SBSFoundation.sessionManager.userInfo?.optString("user")
            ?: return
        val workflowRequestParams = GetCustomerUseCaseRequestValue(
            storedCustomerId,
            isMultiSubscriptionStage &&
                listOf("init", "card_selection", "account_selection").contains(currentStageName),
        )

        loadingEvents.value = Event(true)
        SBSFoundation.sessionManager.getAccessToken(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    setLoading(false)
                    showError(exception, null)
                    return@launch
                }
                val result = getCustomerUseCase.getCustomer(token, workflowCode, workflowRequestParams)
                setLoading(false)
                when (result) {
                    is Result.Error -> showError(result.exception, result.errorResponse)
                    is Result.Success -> handleCustomerResponse(result.data)
                }
            }
        }
    }

    /**
     * Errors are shown with showOnlySpecificErrors set, so only connectivity, security, mapped
     * workflow and profile errors reach the screen. No loading event is posted. A success, with or
     * without attributes, goes to onCustomerAttributes.
     */
    fun getCustomerStageData() {
        val workflowCode: String = Onboarding.workflow?.code ?: return
        val storedCustomerId: String = getCustomerIdFromSdk() ?: return
        val requestParams = GetCustomerStageDataUseCaseRequestValue(currentStageName, storedCustomerId)

        SBSFoundation.sessionManager.getAccessToken(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    showError(exception, null, true)
                    return@launch
                }
                when (val result = getCustomerStageDataUseCase.getCustomerStageData(token, workflowCode, requestParams)) {
                    is Result.Error -> showError(result.exception, result.errorResponse, true)
                    is Result.Success -> onCustomerAttributes(result.data)
                }
            }
        }
    }

    /**
     * The body has the form {"data":{"type":currentStageName,"attributes":...}}, with custom
     * fields moved under custom_fields. The attributes object passed in is modified by
     * addCustomFieldsToAttributes even when a missing workflow code or customer id then ends the
     * call silently.
     */
    open fun submitStage(attributes: JSONObject?) {
        // A subclass returning null from transformAttributes cancels the submit.
        val processedAttributes = transformAttributes(attributes) ?: return
        val stageAttributes = addCustomFieldsToAttributes(processedAttributes)
        val payload = JSONObject()
        val data = JSONObject()
        data.put("type", currentStageName)
        data.put("attributes", stageAttributes)
        payload.put("data", data)
        val workflowCode: String = Onboarding.workflow?.code ?: return
        val storedCustomerId: String = getCustomerIdFromSdk() ?: return
        val requestParams = SubmitStageDataUseCaseRequestValue(payload)
        loadingEvents.value = Event(true)

        SBSFoundation.sessionManager.getAccessToken(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    setLoading(false)
                    showError(exception, null)
                    return@launch
                }
                // handleStageResult sees the raw result first. Only when it returns false does the
                // default error or customer response routing run.
                val result = submitStageDataUseCase.submit(token, workflowCode, currentStageName, storedCustomerId, requestParams)
                setLoading(false)
                if (handleStageResult(result)) return@launch
                when (result) {
                    is Result.Error -> showError(result.exception, result.errorResponse)
                    is Result.Success -> handleCustomerResponse(result.data)
                }
            }
        }
    }

    /**
     * Hook called by handleCustomerMeta when the pending stage is the stage this view model shows.
     */
    open fun onStageMatched() {}

    /**
     * A null definition code does nothing, so no loading is shown and the stage config chain does
     * not start. A given onComplete replaces onCustomFieldsLoaded. Because invoke returns Unit,
     * which is never null, the fallback after ?: runs only when onComplete itself is null.
     */
    open fun loadCustomFields(
        definitionCode: String?,
        onComplete: ((List<OnboardingCustomField>?) -> Unit)? = null,
    ) {
        if (definitionCode == null) return

        val requestParams = FetchCustomFieldsUseCaseRequestValue(definitionCode)
        loadingEvents.value = Event(true)
        SBSFoundation.sessionManager.getAccessToken(false) { token, exception ->
            viewModelScope.launch {
                if (token == null) {
                    setLoading(false)
                    showError(exception, null)
                    return@launch
                }
                val result = fetchCustomFieldsUseCase.fetchCustomFields(token, requestParams)
                setLoading(false)
                when (result) {
                    is Result.Error -> showError(result.exception, result.errorResponse)
                    is Result.Success -> onComplete?.invoke(result.data) ?: onCustomFieldsLoaded(result.data)
                }
            }
        }
    }

    /**
     * The token is read from SBSFoundation.bearerToken instead of being requested. Without it, or
     * without a workflow code, the call returns silently before loading is shown. As in
     * loadCustomFields, a callback replaces onStageConfigLoaded.
     */
    open fun getStageConfig(
        stageName: String,
        onComplete: ((OnboardingStageConfig) -> Unit)? = null,
    ) {
        val workflowCode: String = Onboarding.workflow?.code ?: return
        val token: String = SBSFoundation.bearerToken?.accessToken ?: return
        val stageConfigParams = GetStageConfigUseCaseRequestValue(stageName)

        loadingEvents.value = Event(true)
        viewModelScope.launch {
            val result = getStageConfigUseCase.getStageConfig(
                token,
                workflowCode,
                stageConfigParams,
            )

            loadingEvents.value = Event(false)
            when (result) {
                is Result.Error -> {
                    showError(
                        result.exception,
                        result.errorResponse,
                    )
                }

                is Result.Success -> {
                    onComplete?.invoke(result.data) ?: onStageConfigLoaded(result.data)
                }
            }
        }
    }

    /**
     * By default the loaded stage config filters and orders the screen's fields.
     */
    open fun onStageConfigLoaded(stageConfig: OnboardingStageConfig) {
        applyStageConfig(stageConfig)
    }

    /**
     * A field is kept when it has no attribute key, or when its name is visible: either from
     * filterVisibleFields or from a validation marked visible or mandatory. Each matching field is
     * made optional unless mandatory is "true". For example, with validations x (visible "false",
     * mandatory "true", order 2) and y (visible "true", order 1), the contents head, x, y, z
     * become head, y, x, and x is required. The screen is then posted and the stage data
     * requested.
     */
    open fun applyStageConfig(stageConfig: OnboardingStageConfig?) {
        val fieldList = screenView?.contents?.toMutableList() ?: return
        // Seeds the visible set through the subclass hook, which starts from an empty list.
        val visibleFields = filterVisibleFields(ArrayList())
        val customFieldOrder = HashMap<String, Int>()

        // Reading all eligible custom fields and their order
        stageConfig?.fieldValidations?.forEach { validation ->
            if (validation.visible == "true" || validation.mandatory == "true") {
                visibleFields.add(validation.fieldName)
            }

            // The order is converted with toInt into the map that sortFields uses.
            validation.order?.let {
                customFieldOrder[validation.fieldName] = it.toInt()
            }

            // Update mandatory fields
            fieldList.forEachIndexed { index, element ->
                if (element.getAttribute() == validation.fieldName) {
                    fieldList[index].setOptional(validation.mandatory != "true")
                }

                // Called for every element against every validation, so the hook must do its own
                // matching, as the default does.
                onUpdateMandatoryField(element, validation)
            }
        }

        // Keeps fields without a key and the visible custom fields
        val eligibleCustomFields = fieldList.filter { element ->
            element.getAttribute().isEmpty() ||
                visibleFields.contains(element.getAttribute())
        }.toMutableList()
        sortFields(eligibleCustomFields, customFieldOrder)
        screenView?.contents = eligibleCustomFields
        // With a null config no validation runs, so only unkeyed fields and any names from
        // filterVisibleFields survive, and the success hook is skipped.
        if (stageConfig != null) {
            onStageConfigLoadedSuccessfully(stageConfig)
        }
        emitScreenView(screenView)
        // Requesting the stage data last means its attributes arrive after the screen has been
        // posted.
        getCustomerStageData()
    }

    open fun filterVisibleFields(visibleFields: ArrayList<String>): ArrayList<String> {
        return visibleFields
    }

    /**
     * The default matches on the element identifier, not on getAttribute. Only full-screen
     * dropdowns whose validation carries dropdown values pass them to the provider.
     */
    protected open fun onUpdateMandatoryField(
        sbsDesignElementDTO: SBSDesignElementDTO,
        validation: OnboardingFieldValidations,
    ) {
        // Update dynamic dropdown data required to show the data in form
        if (sbsDesignElementDTO.identifier == validation.fieldName &&
            DesignElementType.fromTypeName(sbsDesignElementDTO.type) == DesignElementType.FULLSCREEN_DROPDOWN &&
            validation.dropDownValue != null
        ) {
            dataProvider?.putDropDownValues(sbsDesignElementDTO.identifier, validation.dropDownValue)
        }
    }

    open fun onStageConfigLoadedSuccessfully(stageConfig: OnboardingStageConfig) {}

    /**
     * sortBy is stable, and fields without a configured order map to null, which sorts before
     * every number. In the example above, head keeps first place while y with order 1 comes before
     * x with order 2.
     */
    open fun sortFields(
        contents: MutableList<SBSDesignElementDTO>,
        fieldOrder: HashMap<String, Int>,
    ) {
        if (contents.size > 1) {
            // Sorts the fields by their configured order
            contents.sortBy {
                fieldOrder[it.getAttribute()]
            }
        }
    }

    /**
     * Only fields with a validation entry whose visible is "true" are returned; unlike
     * applyStageConfig, mandatory alone does not count. The first validation with a matching code
     * is used, and its mandatory flag becomes the required flag.
     */
    protected fun getVisibleCustomFields(
        onboardingCustomFields: List<OnboardingCustomField>?,
        stageConfig: OnboardingStageConfig,
    ): List<SBSCustomFields> {
        val list = ArrayList<SBSCustomFields>()
        onboardingCustomFields?.forEach { customField ->
            val validation = stageConfig.fieldValidations?.firstOrNull {
                it.fieldName == customField.code
            }
            if (validation != null && validation.visible == "true") {
                list.add(
                    SBSCustomFields(
                        customField.name,
                        customField.code,
                        customField.type,
                        validation.mandatory == "true",
                    ),
                )
            }
        }
        return list.toList()
    }

    /**
     * The attributes object is changed in place. Each custom field code present at top level is
     * removed and moved under custom_fields as {"category":..., "value":...}. Blank values come
     * back as the default passed here, so they are still written. custom_fields is added whenever
     * the list is non-null, even when nothing matched.
     */
    open fun addCustomFieldsToAttributes(attributes: JSONObject): JSONObject {
        val customFieldsJson = JSONObject()
        val fields = customFields
        if (fields != null) {
            fields.forEach { customField ->
                if (attributes.has(customField.code)) {
                    val finalValue = getCustomFieldValue(
                        customField,
                        attributes.optString(customField.code),
                        "",
                    )
                    if (finalValue != null) {
                        val customDetailsJson = JSONObject()
                        customDetailsJson.put("category", customFieldCategory)
                        customDetailsJson.put("value", finalValue)
                        customFieldsJson.put(customField.code, customDetailsJson)
                    }
                    attributes.remove(customField.code)
                }
            }
            attributes.put("custom_fields", customFieldsJson)
        }
        return attributes
    }

    /**
     * A null or blank value returns the default. check_box_boolean maps exactly "1", "yes" or
     * "true" to "1" and anything else, such as "True", to "0". date and datetime values are
     * converted by formatDmyToYmd and formatDmyToIsoDateTime; other types pass through unchanged.
     */
    protected fun getCustomFieldValue(
        customField: OnboardingCustomField,
        value: String?,
        defaultValue: String?,
    ): String? {
        if (value != null && !value.isBlank()) {
            if (customField.type == "check_box_boolean") {
                return when (value) {
                    "1", "yes", "true" -> "1"
                    else -> "0"
                }
            }
            if (customField.type == "date") {
                return value.formatDmyToYmd()
            }
            if (customField.type == "datetime") {
                return value.formatDmyToIsoDateTime()
            }
            return value
        }
        return defaultValue
    }

    /**
     * Stage view models format a custom field's value for submission under this name.
     */
    protected fun formatFieldValue(
        customField: OnboardingCustomField,
        value: String?,
        defaultValue: String?,
    ): String? = getCustomFieldValue(customField, value, defaultValue)

    /**
     * By default the attributes pass through unchanged.
     */
    open fun transformAttributes(attributes: JSONObject?): JSONObject? {
        return attributes
    }

    /**
     * Only an eligibility_info object that contains an errors key stops routing. Without that key,
     * routing continues even when the object is present.
     */
    private fun checkEligibilityInfo(meta: JSONObject): Boolean {
        if (meta.has("eligibility_info")) {
            val eligibilityInfo = meta.getJSONObject("eligibility_info")
            if (eligibilityInfo.has("errors")) {
                eligibilityInfoEvents.value = Event(eligibilityInfo)
                return true
            }
        }
        return false
    }

    /**
     * Reads the activation stage config. The confirmation screen flag is true only when the config
     * says exactly true; missing config or a missing flag posts false. The next action screen
     * config is passed along either way, possibly null.
     */
    open fun getNextActionConfigBeforeFinishOnboarding() {
        getStageConfig("activation") { config ->
            val subscriptionConfig: JsonObject? = config.config?.get("subscription_confirmation")?.asJsonObject
            val nextScreenConfig: JsonObject? = config.config?.get("next_action_screen")?.asJsonObject
            val displaySubConfirmation: Boolean? =
                subscriptionConfig?.get("display_subscription_confirmation_screen")?.asBoolean
            if (displaySubConfirmation == true) {
                emitActivationScreen(OnboardingActivationScreenEvent(true, nextScreenConfig))
            } else {
                emitActivationScreen(OnboardingActivationScreenEvent(false, nextScreenConfig))
            }
        }
    }

    /**
     * Returns the first override_stages entry whose stage_name equals nextStage. With no match or
     * no array, it returns false together with an empty JSONObject, not null.
     */
    fun checkOverrides(nextStage: String): Pair<Boolean, JSONObject?> {
        val overrideStages = customerMeta?.optJSONArray("override_stages")
        if (overrideStages != null) {
            for (i in 0 until overrideStages.length()) {
                val overrideStage = overrideStages.optJSONObject(i)
                if (nextStage == overrideStage?.optString("stage_name")) {
                    return Pair(true, overrideStages.optJSONObject(i))
                }
            }
        }
        return Pair(false, JSONObject())
    }

    /**
     * A new profile is created when an additional profile is requested or no customer id is known.
     * Otherwise a token scoped to that id is fetched first, and the customer is loaded only if
     * that succeeds.
     */
    fun createOrFetchCustomerProfile(
        isAdditionalProfileRequired: Boolean,
        customerId: String?,
    ) {
        viewModelScope.launch {
            if (isAdditionalProfileRequired || customerId == null) {
                createCustomer()
            } else if (isTokenRefreshed(customerId)) {
                getCustomer()
            }
        }
    }

    /**
     * Keeps the customer response a stage screen was opened with, and its data.meta, without
     * routing on it.
     */
    fun setCustomerMeta(customer: JSONObject) {
        customerData = customer
        customer.optJSONObject("data")?.optJSONObject("meta")?.let { customerMeta = it }
    }

    /**
     * Responses without data or without data.meta are ignored entirely, so customerData keeps its
     * previous value.
     */
    fun handleCustomerResponse(customer: JSONObject?) {
        if (customer != null && customer.has("data")) {
            val data = customer.getJSONObject("data")
            if (data.has("meta")) {
                customerData = customer
                val meta = data.getJSONObject("meta")
                customerMeta = meta
                handleCustomerMeta(meta)
            }
        }
    }

    /**
     * Only indices below the number of completed stages are probed as string keys of
     * pending_stages, and the first key found wins. For example, two completed stages and pending
     * {"1":"address","3":"x"} probe "0" and "1" and return "address". Without completed_stages the
     * result is null.
     */
    private fun getPendingStageName(meta: JSONObject): String? {
        return if (meta.has("completed_stages")) {
            val totalStages = meta.getJSONArray("completed_stages").length()
            val pendingStages = meta.getJSONObject("pending_stages")
            for (i in 0..<totalStages) {
                if (pendingStages.has("$i")) {
                    return meta.getJSONObject("pending_stages").getString("$i")
                }
            }
            null
        } else {
            null
        }
    }

    /**
     * Returns the first entry of pending_fieldset_names, or null when the key is absent.
     */
    fun getPendingFieldsetName(meta: JSONObject): String? {
        return if (meta.has("pending_fieldset_names")) {
            val pendingFieldSets = meta.getJSONArray("pending_fieldset_names")
            pendingFieldSets.getString(0)
        } else {
            null
        }
    }
}
