/*
 * Keeps the process-wide onboarding state in a singleton and builds the Intents that start the
 * flow. createSubscriptionIntent and createKycReviewIntent write extras under fixed string keys
 * for SBSOnboardingLoadingActivity, and readIntent reads the same keys back into the fields, so a
 * key renamed on one side must be renamed on the other. The callbacks then update the shared
 * fields such as customerJson and workflow. fetchWorkflows lists workflows for the signed-in
 * customer, and finishWithResult ends the hosting Activity with a result code.
 */
package com.lornedor.onboarding

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.json.JSONResourceReader
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.customer.CustomerKycStatusDto
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.servicelocators.SBSFoundationAuthServiceLocator
import com.lornedor.onboarding.controllers.SBSExternalStageManager
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter
import com.lornedor.onboarding.data.model.OnboardingWorkflow
import com.lornedor.onboarding.data.model.SubscriptionType
import com.lornedor.onboarding.data.model.SubscriptionWorkflow
import com.lornedor.onboarding.domain.usecases.GetWorkflowListUseCaseRequestValue
import com.lornedor.onboarding.router.OnboardingConfig
import com.lornedor.onboarding.router.createStartIntent as createStartIntentFromRouter
import com.lornedor.onboarding.servicelocators.SBSOnboardingServiceLocator
import com.lornedor.onboarding.ui.loading.SBSOnboardingLoadingActivity
import org.json.JSONObject

object Onboarding {

    /**
     * Only readIntent assigns this. An Intent with no process_type extra leaves it as onboarding.
     */
    internal var processType: String = "onboarding"
        private set
    /**
     * Assigned only by readIntent from the digital_access_code extra, so it stays null until an
     * Intent has been read.
     */
    internal var digitalAccessCode: String? = null
        private set
    internal var workflowId: String? = null
    internal var accountId: String? = null
    internal var cbsIdentifier: String? = null
    private var subscriptionMode: Boolean = false
    internal var uniqueWorkflowCode: String? = null
    internal var workflow: OnboardingWorkflow? = null
    internal var customerJson: org.json.JSONObject? = null
    var idLegitimationAdapter: SBSOnboardingIDLegitimationAdapter? = null
    internal var showAccountList: Boolean = false
    internal var filterTag: String? = null
    /**
     * Set only from the extra_kyc_review_data extra in readIntent and cleared by reset.
     * kycAttributes exposes the same value.
     */
    internal var kycReviewData: CustomerKycStatusDto.Data.Attributes? = null
        private set
    internal val kycAttributes: CustomerKycStatusDto.Data.Attributes?
        get() = kycReviewData
    internal var isCustomerCreated: Boolean = false
    internal var orderCardRequested: Boolean = false
    internal var orderCardData: JSONObject? = null
    internal val workFlowId: String?
        get() = workflowId

    /**
     * The signed-in customer's id, from the session claims.
     */
    internal val customerId: String?
        get() = SBSFoundation.auth.getClaims()?.optString("customer_id")?.takeIf { it.isNotEmpty() }

    fun setIDLegitimationAdapter(adapter: SBSOnboardingIDLegitimationAdapter) {
        idLegitimationAdapter = adapter
    }

    @JvmStatic
    fun createStartIntent(context: Context, config: OnboardingConfig): Intent {
        // The auth service locator is set up before the router builds the Intent. registerOnly is
        // kept in subscriptionMode, which readIntent sets back to false for a subscription Intent.
        SBSFoundationAuthServiceLocator.init(context)
        subscriptionMode = config.registerOnly
        return createStartIntentFromRouter(context, config)
    }

    /**
     * Creates an Intent that starts the account subscription flow.
     */
    fun createSubscriptionIntent(
        context: Context,
        digitalAccessCode: String,
        workflowId: String? = null,
        accountId: String? = null,
        cbsIdentifier: String? = null,
        showAccountList: Boolean = false,
        filterTag: String? = null
    ): Intent {
        SBSFoundationAuthServiceLocator.init(context)
        // readIntent reads these extras back under the same keys. A null workflowId, accountId,
        // filterTag or cbsIdentifier writes no extra, so readIntent gets null for it, while
        // show_account_list is always written.
        val intent = Intent(context, SBSOnboardingLoadingActivity::class.java)
        if (workflowId != null) {
            intent.putExtra("workflow_id", workflowId)
        }
        intent.putExtra("process_type", "subscription")
        intent.putExtra("digital_access_code", digitalAccessCode)
        if (accountId != null)
            intent.putExtra("account_id", accountId)

        intent.putExtra("show_account_list", showAccountList)
        if (accountId != null)
            intent.putExtra("account_id", accountId)

        if (filterTag != null)
            intent.putExtra("filter_tag", filterTag)
        if (cbsIdentifier != null) {
            intent.putExtra("cbs_identifier", cbsIdentifier)
        }
        return intent
    }

    /**
     * Creates an Intent that starts the customer KYC review flow.
     */
    fun createKycReviewIntent(
        context: Context,
        digitalAccessCode: String,
        kycReviewData: CustomerKycStatusDto.Data.Attributes?
    ): Intent {
        SBSFoundationAuthServiceLocator.init(context)
        val intent = Intent(context, SBSOnboardingLoadingActivity::class.java)
        intent.putExtra("process_type", "kyc_review")
        intent.putExtra("digital_access_code", digitalAccessCode)
        // The attributes travel as a Serializable extra and are recovered in readIntent by
        // getSerializableExtra. A null value there leaves workflowId null in the kyc_review
        // branch.
        intent.putExtra("extra_kyc_review_data", kycReviewData)
        return intent
    }

    var stageManager: SBSExternalStageManager? = null

    fun setExternalStageManager(manager: SBSExternalStageManager) {
        stageManager = manager
    }

    /**
     * Result code sent for PROCESSING_FAILED, while success uses Activity.RESULT_OK.
     */
    private const val RESULT_PROCESSING_FAILED = 101

    /**
     * readIntent sets this back to false each time a new Intent is read.
     */
    internal var finished: Boolean = false

    fun finishWithResult(activity: Activity, status: SBSExternalStageManager.ResultType, data: JSONObject?) {
        // Any other status sets no result, so the caller gets Android's default RESULT_CANCELED,
        // and the Activity is finished in every case. toString is called on the nullable data, so
        // null is sent as the string null.
        when (status) {
            SBSExternalStageManager.ResultType.PROCESSING_SUCCESS -> {
                activity.setResult(Activity.RESULT_OK, Intent().putExtra("data", data.toString()))
            }

            SBSExternalStageManager.ResultType.PROCESSING_FAILED -> {
                activity.setResult(RESULT_PROCESSING_FAILED, Intent().putExtra("data", data.toString()))
            }

            else -> {}
        }
        activity.finish()
    }

    /**
     * Clears only the workflow and the KYC data. Identifiers, customerJson and the flags keep
     * their values.
     */
    internal fun reset() {
        workflow = null
        kycReviewData = null
    }

    internal suspend fun fetchWorkflows(
        context: Context,
        filterTags: Array<String>,
        digitalAccessCode: String?
    ): Result<List<SubscriptionWorkflow>> {
        val sbsFoundation = SBSFoundation
        // optString gives an empty string for a missing claim, and takeIf turns that into null. So
        // a session without customer_id returns Result.Error(null) before any network call.
        val customerId = sbsFoundation.auth.getClaims()?.optString("customer_id")?.takeIf { it.isNotEmpty() }
            ?: return Result.Error(null)

        // With a stored bearer token, its access token is used directly. Otherwise the token is
        // refreshed once and the new access token is used, and a failed refresh returns an Error
        // carrying the refresh exception. A null digitalAccessCode is sent as an empty string.
        val bearerToken = sbsFoundation.bearerToken
        return if (bearerToken != null) {
            val request = GetWorkflowListUseCaseRequestValue(customerId, filterTags)
            SBSOnboardingServiceLocator(context).getWorkflowList().getWorkflowList(
                bearerToken.accessToken,
                digitalAccessCode.orEmpty(),
                request
            )
        } else {
            when (val refreshResult = sbsFoundation.auth.refreshToken()) {
                is Result.Error -> Result.Error(refreshResult.exception)
                is Result.Success -> {
                    val request = GetWorkflowListUseCaseRequestValue(customerId, filterTags)
                    SBSOnboardingServiceLocator(context).getWorkflowList().getWorkflowList(
                        refreshResult.data.accessToken,
                        digitalAccessCode.orEmpty(),
                        request
                    )
                }
            }
        }
    }

    /**
     * Reads the raw onboarding_fallback_strings JSON and registers it as fallback strings for the
     * onboarding low-code package.
     */
    fun loadLowCodeResources(context: Context) {
        LocalizationUtils.setFallbackStrings(
            LowCodeController.PACKAGE.ONBOARDING,
            JSONResourceReader(context.resources, R.raw.onboarding_fallback_strings).jsonObject

        )
    }

    fun readIntent(intent: Intent) {
        // finished and workflow are cleared so each read Intent starts without an earlier
        // workflow. The safe cast makes kycReviewData null when the extra is missing or of another
        // type.
        this.finished = false
        this.processType = intent.getStringExtra("process_type") ?: "onboarding"
        this.digitalAccessCode = intent.getStringExtra("digital_access_code")
        this.uniqueWorkflowCode = intent.getStringExtra("unique_workflow_code")
        this.workflow = null
        this.kycReviewData = intent.getSerializableExtra("extra_kyc_review_data") as? CustomerKycStatusDto.Data.Attributes

        // Subscription takes its ids from the extras, and kyc_review takes workflowId from the KYC
        // data's workflowCode. Any other process type clears workflowId, accountId, filterTag and
        // the account list flag. Only the subscription branch assigns cbsIdentifier and
        // orderCardRequested, so the other branches keep their earlier values.
        when (this.processType) {
            "subscription" -> {
                this.workflowId = intent.getStringExtra("workflow_id")
                this.accountId = intent.getStringExtra("account_id")
                this.cbsIdentifier = intent.getStringExtra("cbs_identifier")
                this.subscriptionMode = false
                this.showAccountList = intent.getBooleanExtra("show_account_list", false)
                this.filterTag = intent.getStringExtra("filter_tag")
                // A card subscription (the cards list's order button) starts at the card ordering screen.
                this.orderCardRequested = this.filterTag == SubscriptionType.CARD.value
            }
            "kyc_review" -> {
                this.workflowId = this.kycReviewData?.workflowCode
                this.showAccountList = false
                this.accountId = null
                this.filterTag = null
            }
            else -> {
                this.workflowId = null
                this.showAccountList = false
                this.accountId = null
                this.filterTag = null
            }
        }
    }
}
