/*
 * Runs the account-selection stage of onboarding. After the base view model sets up the stage's
 * screen, it loads the customer's product instances through an eligibility check, keeps only the
 * active ones and publishes them wrapped in Event. When the user picks an account, it posts that
 * choice to a second eligibility use case and publishes the pick only if that call succeeds. Both
 * requests need a customer id, taken from the base class or the SDK, and an access token from
 * getTokenAsync. If either is missing, the request ends quietly. loadingEvents is switched on and
 * off around each request, and errors from both calls go to handleEligibilityError.
 */
package com.lornedor.onboarding.ui.accoutselection

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.google.gson.Gson
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.analytics.OnboardingAnalyticsCategory
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEvent
import com.lornedor.onboarding.analytics.OnboardingAnalyticsEventAction
import com.lornedor.onboarding.data.model.AccountProductInstance
import com.lornedor.onboarding.data.model.AccountProductInstanceResponse
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.CheckEligibilityCriteriaUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.CancelStageUseCase
import com.lornedor.onboarding.domain.usecases.CreateCustomerUseCase
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCase
import com.lornedor.onboarding.domain.usecases.GetAccessTokenUseCase
import com.lornedor.onboarding.domain.usecases.GetActiveWorkflowsUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCase
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingScreenViewDTOUseCase
import com.lornedor.onboarding.domain.usecases.GetOnboardingStageFormUseCase
import com.lornedor.onboarding.domain.usecases.GetStageConfigUseCase
import com.lornedor.onboarding.domain.usecases.GetSubscriptionStatsUseCase
import com.lornedor.onboarding.domain.usecases.GetUserInfoUseCase
import com.lornedor.onboarding.domain.usecases.GetWorkflowDetailsUseCase
import com.lornedor.onboarding.domain.usecases.PostAccountSelectionEligibilityCriteriaUseCase
import com.lornedor.onboarding.domain.usecases.PostAccountSelectionEligibilityCriteriaUseCaseRequestValue
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCase
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.ui.common.SBSOnboardingBaseViewModel
import kotlinx.coroutines.launch

class SBSOnboardingAccountSelectionViewModel(
    getAccessTokenUseCase: GetAccessTokenUseCase,
    getUserInfoUseCase: GetUserInfoUseCase,
    getActiveWorkflowsUseCase: GetActiveWorkflowsUseCase,
    getWorkflowDetailsUseCase: GetWorkflowDetailsUseCase,
    getOnboardingScreenViewDTOUseCase: GetOnboardingScreenViewDTOUseCase,
    createCustomerUseCase: CreateCustomerUseCase,
    checkEligibilityCriteriaUseCase: CheckEligibilityCriteriaUseCase,
    postAccountSelectionEligibilityCriteriaUseCase: PostAccountSelectionEligibilityCriteriaUseCase,
    getOnboardingStageFormUseCase: GetOnboardingStageFormUseCase,
    fetchCustomFieldsUseCase: FetchCustomFieldsUseCase,
    getStageConfigUseCase: GetStageConfigUseCase,
    getCustomerUseCase: GetCustomerUseCase,
    getCustomerStageDataUseCase: GetCustomerStageDataUseCase,
    submitStageDataUseCase: SubmitStageDataUseCase,
    cancelStageUseCase: CancelStageUseCase,
    getSubscriptionStatsUseCase: GetSubscriptionStatsUseCase
) : SBSOnboardingBaseViewModel(getAccessTokenUseCase,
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
                               getSubscriptionStatsUseCase = getSubscriptionStatsUseCase) {

    // Kept as a field because fetchAccountList calls it directly; the same instance is also passed
    // to the base constructor.
    val checkEligibilityCriteriaUseCase = checkEligibilityCriteriaUseCase
    // Only this subclass gets this use case; the base constructor does not receive it.
    private val postAccountSelectionEligibilityCriteriaUseCase = postAccountSelectionEligibilityCriteriaUseCase

    // Both stage identifiers override base-class members; this one is a var, so the base can
    // reassign it.
    override var currentStageName: String = "account_selection"
    override val initialStage: String = "AccountSelection"

    // The mutable backing field is private, so only this class can set it; screens observe the
    // read-only cast below. It is set through value inside viewModelScope, which runs on the main
    // thread.
    private val accountsData = MutableLiveData<Event<List<AccountProductInstance>>>()
    val accounts = accountsData as LiveData<Event<List<AccountProductInstance>>>

    private val selectedAccountData = MutableLiveData<Event<AccountProductInstance>>()
    val selectedAccountEvents = selectedAccountData as LiveData<Event<AccountProductInstance>>

    var selectedAccount: AccountProductInstance? = null

    fun fetchAccountList() {
        // With no workflow id or customer id the method returns before showing loading, so the UI
        // sees no event at all.
        val workflowIdCopy = Onboarding.workflowId ?: return
        val customerIdCopy = customerId ?: getCustomerIdFromSdk() ?: return

        // Set before the coroutine starts. Every later path clears it: a null token at the next
        // lines, or the reset after the request.
        loadingEvents.value = Event(true)

        viewModelScope.launch {
            val accessToken = getTokenAsync().await() ?: run {
                loadingEvents.value = Event(false)
                return@launch
            }
            // A missing filter tag is sent as an empty tag.
            val filter = Onboarding.filterTag ?: ""
            val eligibilityCriteriaUseCaseValue =
                CheckEligibilityCriteriaUseCaseRequestValue(uuid = customerIdCopy,
                        tag = filter.orEmpty(),
                        accountList = Onboarding.showAccountList)
            // Suspends until the check returns. Only Error and Success are handled below, so any
            // other result emits nothing.
            val result = checkEligibilityCriteriaUseCase.checkEligibilityCriteria(
                accessToken, workflowIdCopy, eligibilityCriteriaUseCaseValue)

            // Cleared before branching, so loading is off whether the call fails or succeeds.
            loadingEvents.value = Event(false)

           if (result is Result.Error) {
                handleEligibilityError(result)
            } else if (result is Result.Success) {
                // The success payload is turned back into text with toString and parsed by Gson.
                // This works only if that text is JSON matching AccountProductInstanceResponse.
                val response: AccountProductInstanceResponse =
                    Gson().fromJson(result.data.toString(), AccountProductInstanceResponse::class.java)
                // Only active accounts can be selected
                val activeAccounts: ArrayList<AccountProductInstance> = arrayListOf()
                // Example: instances in states active, closed, active give a list of two. The
                // match is exact and case-sensitive, so "Active" would be dropped.
                for (instance: AccountProductInstance in response.data) {
                    if (instance.attributes.state == "active") {
                        activeAccounts.add(instance)
                    }
                }
                // Emitted even when no account is active, so the screen gets an empty list rather
                // than nothing.
                accountsData.value = Event(activeAccounts)
            }
        }
    }

    // Only re-emits the stored screen view; it does not fetch the accounts again.
    fun retry() {
        emitScreenView(screenViewDTO)
    }

    // This parameter shadows the selectedAccount property, which this method never writes.
    fun selectAccount(selectedAccount: AccountProductInstance) {
        val customerIdCopy = customerId ?: getCustomerIdFromSdk() ?: return

        viewModelScope.launch {
            val accessToken = getTokenAsync().await() ?: return@launch
            // A null token or null id ends the coroutine before loading is shown, so no reset is
            // needed.
            val productInstanceId = selectedAccount.id ?: return@launch

            val postEligibilityCriteriaUseCaseValue =
                PostAccountSelectionEligibilityCriteriaUseCaseRequestValue(uuid = customerIdCopy,
                        accountId = productInstanceId)

            loadingEvents.value = Event(true)

            val result = postAccountSelectionEligibilityCriteriaUseCase.postEligibilityCriteria(accessToken,
                    postEligibilityCriteriaUseCaseValue)

            loadingEvents.value = Event(false)

            if (result is Result.Error) {
                handleEligibilityError(result)
            } else if (result is Result.Success) {
                // The account is published only after the server accepts the selection; on an
                // error, nothing is emitted here.
                selectedAccountData.value = Event(selectedAccount)
            }
        }
    }

    // workflowId may be null, and it is then sent as a null workflow_code value.
    fun trackSelectAccountClick(workflowId: String?) {
        val analyticsEvent: ClickActionEvent = ClickActionEvent(eventName = OnboardingAnalyticsEvent.AddCardStep03,
                category = OnboardingAnalyticsCategory(OnboardingAnalyticsCategory.OnboardingAnalyticsSubCategory.AddCard,
                        "subscription"),
                clickType = ClickType.SELECT,
                eventAction = OnboardingAnalyticsEventAction.SelectAccount,
                additionalProperties = mapOf("workflow_code" to workflowId))
        analyticsController.trackEvent(analyticsEvent)
    }

    override fun start(dataProvider: OnboardingDataProvider,  stageName: String, index: Int) {
        setDataProvider(dataProvider)
        viewModelScope.launch {
            // Account loading waits until the screen-view setup for this stage and index has
            // finished.
            setUpScreenViewDTOAsync(stageName, index).await()
            fetchAccountList()
        }
    }
}
