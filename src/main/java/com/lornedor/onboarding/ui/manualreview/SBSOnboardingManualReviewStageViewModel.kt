/*
 * Drives the manual review step of onboarding. start loads and emits the stage screen, then asks
 * the backend for the customer's review state and turns that string into a status enum plus a
 * ready-made alert payload for the UI. The status request runs only after the screen data has been
 * awaited, and all LiveData writes happen inside viewModelScope. The last fetched customer data is
 * kept, so submitStage moves on only when the stored state is "success". The current status also
 * decides whether the base screen title is shown.
 */
package com.lornedor.onboarding.ui.manualreview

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
import com.lornedor.onboarding.domain.usecases.GetManualReviewStatusDataUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch
import org.json.JSONObject

/**
 * ViewModel for the manual review stage. Loads the low-code screen, fetches the customer's review
 * status and maps the API state to [statusLiveData] and [reviewDataLiveData].
 */
class SBSOnboardingManualReviewStageViewModel(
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
    private val manualReviewStatusUseCase: GetManualReviewStatusDataUseCase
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
     * Each value supplies localized texts, an icon name and an alert type name. UNDEFINED shares
     * its icon and alert type with FAILED but keeps its own text keys.
     */
    enum class SBSOnboardingManualReviewStatus {
        WAITING, FAILED, SUCCESS, UNDEFINED;

        fun getTitle(): String {
            val localizationKey = when (this) {
                // Onboarding.processType is read on every call, so the waiting texts follow the
                // process type at that moment, not the one at construction.
                WAITING -> if (Onboarding.processType == "subscription") "manual_review_text_title_for_subscription" else "manual_review_text_title"
                SUCCESS -> "manual_review_success_title"
                FAILED -> "manual_review_failure_title"
                UNDEFINED -> "manual_review_undefined_title"
            }

            return OnboardingTranslationHelper.getLocalizedText(localizationKey)
        }

        fun getDescription(): String {
            val localizationKey = when (this) {
                WAITING -> if (Onboarding.processType == "subscription") "manual_review_text_description_for_subscription" else "manual_review_text_description"
                SUCCESS -> "manual_review_success_description"
                FAILED -> "manual_review_failure_description"
                UNDEFINED -> "manual_review_undefined_description"
            }
            return OnboardingTranslationHelper.getLocalizedText(localizationKey)
        }

        fun getIconName(): String {
            return when (this) {
                WAITING -> "timer"
                SUCCESS -> "done"
                FAILED -> "error"
                UNDEFINED -> "error"
            }
        }

        fun getAlertType(): String {
            return when (this) {
                WAITING -> FullScreenAlertView.Type.INFO.typeName
                SUCCESS -> FullScreenAlertView.Type.SUCCESS.typeName
                FAILED -> FullScreenAlertView.Type.ERROR.typeName
                UNDEFINED -> FullScreenAlertView.Type.ERROR.typeName
            }
        }
    }

    /**
     * Starts as WAITING, so getScreenTitle returns the base title before any state has been
     * fetched.
     */
    private var status: SBSOnboardingManualReviewStatus = SBSOnboardingManualReviewStatus.WAITING
    init {
        // currentStage is sent as the stage name in the status request, so it must hold
        // "manual_review" before start runs.
        currentStage = "manual_review"
    }
    /**
     * Filled only by a successful status fetch or a direct setCustomerData call. While it stays
     * null, submitStage emits a generic error.
     */
    private var customerStageData: OnboardingAPICustomerData? = null

    val stageKey: String = "manual_review"

    private val mutableStatus: MutableLiveData<SBSOnboardingManualReviewStatus> = MutableLiveData()
    val statusLiveData: LiveData<SBSOnboardingManualReviewStatus> = mutableStatus

    /**
     * The first element is the alert type name. The second is always icon name, title and
     * description in that order, so observers read it by position.
     */
    private val mutableReviewData: MutableLiveData<Pair<String?, List<String>>?> = MutableLiveData()
    val reviewDataLiveData: LiveData<Pair<String?, List<String>>?> = mutableReviewData

    /**
     * Only updates the field; observers are notified later in applyCustomerState.
     */
    private fun setStatus(manualReviewStatus: SBSOnboardingManualReviewStatus) {
        status = manualReviewStatus
    }

    // Only the waiting screen keeps the title provided by the base stage.
    override fun getScreenTitle(): String? {
        // Example: after a "success" state the status is SUCCESS, so null is returned and the base
        // title is dropped.
        if (status != SBSOnboardingManualReviewStatus.WAITING) {
            return null
        }
        return super.getScreenTitle()
    }

    override fun start(dataProvider: OnboardingDataProvider, stageName: String, stageIndex: Int) {
        setDataProvider(dataProvider)
        viewModelScope.launch {
            // For processType "subscription" this is null, so the hidden list below becomes
            // ["manual_review_sticky_button"]. For any other process type the hidden list is null.
            val stickyButtons = if(Onboarding.processType != "subscription") { listOf("manual_review_sticky_button")} else null
            // Awaiting the stage task first ensures screenViewDTO is loaded before it is emitted
            // and before the status is requested.
            // The screen loader takes the bottom identifiers to remove, so the button is removed
            // when it is not to be shown.
            val hiddenStickyButtons = if (stickyButtons == null) listOf("manual_review_sticky_button") else null
            setUpScreenViewDTOAsync(stageName, stageIndex, hiddenStickyButtons).await()
            emitScreenView(screenViewDTO)
            refreshStatusView()
        }
    }

    override fun submitStage(attributes: JSONObject?) {
        // Uses the same precedence as the status fetch, state before status. Only the exact string
        // "success" continues to getCustomer. A null or any other value, such as "pending", emits
        // a generic error.
        if (customerStageData != null && customerStageData?.body?.attributes?.let { it.state ?: it.status }.equals("success")) {
            getCustomer()
        } else {
            emitGenericError()
        }
    }

    private fun refreshStatusView() {
        // A missing workflow, workflow code or customer id ends the refresh silently, with no
        // loading flag and no error shown.
        val workflow = Onboarding.workflow
        workflow?.workflowCode?.let { workflowCode ->
            getCustomerIdFromSdk()?.let { customerId ->
                SBSFoundation.getInstance().fetchAccessToken(false) { token, exception ->
                    viewModelScope.launch {
                        // The token callback is moved into viewModelScope, which runs on the main
                        // dispatcher where LiveData values may be set. A null token reports the
                        // callback's exception with an "unauthorized" error response.
                        token?.let { accessToken ->
                            loadingEvents.value = Event(true)
                            // The request pairs currentStage with the customer id, so the stage
                            // fixed in init selects which stage's data comes back.
                            val result = manualReviewStatusUseCase.getManualReviewStatusData(
                                accessToken, workflowCode, GetCustomerStageDataUseCaseRequestValue(currentStage, customerId)
                            )
                            if (result is Result.Success) {
                                loadingEvents.value = Event(false)

                                val responseData = result.data

                                // Stored before the state is applied, so submitStage sees the same
                                // response that produced the visible status.
                                setCustomerData(responseData)

                                // The attributes state wins over the status; a missing one maps to UNDEFINED.
                                applyCustomerState(responseData?.body?.attributes?.let { it.state ?: it.status })
                            } else if (result is Result.Error) {
                                // The loading flag is cleared before the error is shown, the same
                                // as on the success branch.
                                loadingEvents.value = Event(false)
                                showError(result.exception, result.errorResponse)
                            }
                        } ?: showError(exception, ErrorResponse("unauthorized"))
                    }
                }
            }
        }
    }

    /**
     * Overwrites any earlier data. A null argument clears it, which sends the next submitStage to
     * the error path.
     */
    fun setCustomerData(customerStageData: OnboardingAPICustomerData?) {
        this.customerStageData = customerStageData
    }

    /**
     * Matching is exact and case sensitive, so a value such as "Success", or a null, falls through
     * to UNDEFINED.
     */
    fun applyCustomerState(customerState: String?) {
        when (customerState) {
            "pending" -> {
                setStatus(SBSOnboardingManualReviewStatus.WAITING)
            }
            "in_progress" -> {
                setStatus(SBSOnboardingManualReviewStatus.WAITING)
            }
            "success" -> {
                setStatus(SBSOnboardingManualReviewStatus.SUCCESS)
            }
            "rejected" -> {
                setStatus(SBSOnboardingManualReviewStatus.FAILED)
            }
            "failure" -> {
                setStatus(SBSOnboardingManualReviewStatus.FAILED)
            }
            else -> {
                setStatus(SBSOnboardingManualReviewStatus.UNDEFINED)
            }
        }

        // Example: "rejected" gives FAILED, so this list becomes ["error", failure title, failure
        // description] and is paired with the ERROR alert type name.
        val reviewData: MutableList<String> = mutableListOf()
        reviewData.add(status.getIconName())
        reviewData.add(status.getTitle())
        reviewData.add(status.getDescription())

        // Review data is posted before the status, so an observer reacting to statusLiveData can
        // already read the matching alert payload.
        mutableReviewData.value = Pair(status.getAlertType(), reviewData)
        mutableStatus.value = status
    }
}
