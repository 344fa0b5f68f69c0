/*
 * Base screen for the onboarding stages. A stage screen first stores its data provider and then
 * calls bind with a view model. From then on the activity reacts to the view model's one-shot
 * events: it draws the header and screen content, fills form fields, opens error, activation,
 * next-action and next-stage screens, or ends the flow with a RESULT_OK or RESULT_CANCELED result.
 * Process state such as the workflow, its codes and the process type lives on the shared
 * Onboarding object, which this class reads, writes and resets when the flow ends. The loading,
 * two-factor and error screens report back through three launchers held in fields. The error
 * screen's returned identifier goes into action, the one dispatcher for button identifiers.
 */
package com.lornedor.onboarding.ui.common

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import androidx.activity.addCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.LiveData
import androidx.lifecycle.lifecycleScope
import com.google.android.material.dialog.MaterialAlertDialogBuilder
import com.lornedor.components.atoms.SBSButton
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.EventObserver
import com.lornedor.foundation.common.base.DocumentPickerActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.documentpicker.DocumentPickerType
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.controllers.DirectoryOperationsHandler
import com.lornedor.onboarding.data.model.OnboardingActivationScreenEvent
import com.lornedor.onboarding.data.model.OnboardingProcessType
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.lowcode.OnboardingViewModelFactory
import com.lornedor.onboarding.router.OnboardingNextStageIntent
import com.lornedor.onboarding.ui.kyc.SBSOnboardingErrorActivity
import com.lornedor.onboarding.ui.loading.SBSOnboardingLoadingActivity
import com.lornedor.onboarding.ui.nextaction.SBSOnboardingNextActionActivity
import com.lornedor.onboarding.ui.ordercard.SBSOnboardingOrderCardActivity
import com.lornedor.onboarding.ui.success.SBSOnboardingActivationActivity
import com.lornedor.onboarding.utils.ErrorCodes
import com.lornedor.onboarding.utils.SBSOnboardingLocalStorage
import com.lornedor.onboarding.utils.formatIsoDateTimeToYmd
import com.lornedor.onboarding.utils.isAdditionalProfile
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject
import unnamed.SBSDocument
import java.io.Serializable
import java.util.Locale

/**
 * Onboarding Base Activity
 */
open class SBSOnboardingBaseActivity : DocumentPickerActivity(), LaunchableActivityForResultHandler {

    /**
     * The getter and setter get other JVM names because the class also declares getDataProvider()
     * and a setDataProvider method, and a default getter name would clash with getDataProvider()
     * on the JVM. The property stays uninitialized until a stage screen stores a provider. Code in
     * this class therefore reads it through getDataProviderOrNull, while the direct accessors
     * further down throw UninitializedPropertyAccessException when it is unset.
     */
    @get:JvmName("dataProviderValue")
    @set:JvmName("assignDataProvider")
    lateinit var dataProvider: OnboardingDataProvider

    /**
     * Assigned in renderScreen from the current data provider. renderBottomElements also uses it,
     * so bottom elements can only be drawn after renderScreen has run at least once.
     */
    protected lateinit var viewModelFactory: OnboardingViewModelFactory

    /**
     * Set only by bind. Methods that use it directly throw if bind has not run yet, including
     * onResume, onBackPressed and cancelOnboarding. getViewModelRequired is the guarded way to
     * reach it.
     */
    private lateinit var onboardingBaseViewModel: SBSOnboardingBaseViewModel

    /**
     * Assigned in createHeader. renderScreen reads it without a check, so a header event must be
     * handled before the first screen event.
     */
    lateinit var headerModel: HeaderModel

    /**
     * The Activity Result API needs launchers registered before the activity reaches STARTED.
     * Registering them as field initializers meets that requirement. This launcher serves only
     * launchLoading, and its results go to handleLoadingResult.
     */
    private var loadingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        handleLoadingResult(result)
    }

    /**
     * Used only by launchTwoFactor, when the next stage is "two_factor_authentication". Its
     * results are handled by handleTwoFactorResult.
     */
    private val twoFactorLauncher =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleTwoFactorResult(result)
        }

    /**
     * The default launcher returned by getErrorLauncher. Every error screen opened by this class
     * reports back through it to handleErrorResult, unless a subclass supplies another launcher.
     */
    private val errorLauncher =
        this.registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            handleErrorResult(result)
        }

    /**
     * Unlike the other events wired in bind, this one is not wrapped in EventObserver; it reads
     * the content with peekContent instead.
     */
    protected open fun setUpLoading(loadingEvent: LiveData<Event<Boolean>>) {
        loadingEvent.observe(this) { event ->
            event.peekContent()?.let {
                // A null content is skipped, so the loading indicator keeps its last state.
                showLoading(it)
            }
        }
    }

    /**
     * Sets up the ViewModel for the activity and binds its events to this activity.
     *
     * This method stores the ViewModel, sets up loading, header, screen, activation,
     * next stage, error and workflow event handling, and prepares the local storage.
     *
     * @param toViewModel The [SBSOnboardingBaseViewModel] instance to be used by this activity.
     */
    open fun bind(toViewModel: SBSOnboardingBaseViewModel) {
        // Stored first, because the observer lambdas registered below and initLocalStorage at the
        // end all read this field.
        onboardingBaseViewModel = toViewModel

        setUpLoading(toViewModel.loadingData)

        toViewModel.headerData.observe(this, EventObserver { headerElement ->
            createHeader(headerElement)
        })

        toViewModel.screenViewData.observe(this, EventObserver { screenView ->
            renderScreen(screenView)
        })

        // nextAction is left at its default here, so the activation or next-action screen receives
        // "none" as its "next-action" extra.
        toViewModel.activationData.observe(this, EventObserver { event ->
            processForNextActionConfiguration(
                onboardingActivationScreenEvent = event
            )
        })
        // A blocked customer ends in the manual-review error, which processFinish routes by
        // process type.
        toViewModel.blockedData.observe(
            this,
            EventObserver {
                processFinish(toViewModel)
            },
        )
        toViewModel.nextStageData.observe(this, EventObserver { nextStageData ->
            navigateToNextStage(nextStageData, toViewModel)
        })
        toViewModel.showLoadingEvents.observe(this, EventObserver {
            startLoading()
        })

        // The event is dropped when the view model holds no customerMeta. Otherwise
        // buildEligibilityMessage turns the meta into the detail text.
        toViewModel.eligibilityInfoData.observe(this, EventObserver {
            toViewModel.customerMeta?.let { meta ->
                showEligibilityError(meta)
            }
        })
        toViewModel.customerEventsData.observe(this, EventObserver { customerData ->
            applyAttributes(customerData)
        })
        // Fired when no customer record is available; the form is then refilled from the draft
        // saved for this stage, if there is one.
        toViewModel.noCustomerData.observe(this, EventObserver {
            applyCustomerFieldData()
        })
        toViewModel.cancelCommentData.observe(this, EventObserver { cancellationComments ->
            showStageCancelledError(cancellationComments)
        })
        // Generic errors appear as a dialog over the current screen, while errorEventsData below
        // opens a full error screen.
        toViewModel.genericErrorData.observe(this, EventObserver {
            showErrorDialog("unknown_error")
        })
        // When the event has no message, the key "unknown_error" is used; showErrorScreen maps it
        // to the generic title and description.
        toViewModel.errorEventsData.observe(this, EventObserver {
            showErrorScreen(it.errorMessage ?: "unknown_error")
        })
        // Cancels with next action "none" and no reason.
        toViewModel.awaitingResponseData.observe(this, EventObserver {
            cancelOnboarding()
        })
        toViewModel.workflowErrorData.observe(this, EventObserver {
            showProcessChangedError()
        })
        toViewModel.kycErrorData.observe(
            this,
            EventObserver { errorModel ->
                showErrorActivity(errorModel)
            },
        )
        toViewModel.validationErrorData.observe(
            this,
            EventObserver { form ->
                applyParameters(form)
            },
        )
        // The workflow goes onto the shared Onboarding object before onWorkflowLoaded runs, so the
        // view model can read it there. The workflow id is then cached under the customer id as
        // key (an empty string when there is none), and the process type under "process_type".
        // clearCachedWorkflow removes exactly these two entries.
        toViewModel.workflowData.observe(this, EventObserver { workflow ->
            Onboarding.workflow = workflow
            Onboarding.uniqueWorkflowCode = workflow.uniqueWorkflowCode
            toViewModel.onWorkflowLoaded()
            onboardingBaseViewModel.saveToLocalStorage(onboardingBaseViewModel.customerId ?: "", workflow.workflowId)
            onboardingBaseViewModel.saveToLocalStorage("process_type", Onboarding.processType)
        })
        // The request is rebuilt from the launch intent: its additional-profile flag and its
        // "customer_id" extra, which may be null.
        toViewModel.workflowRequestEvents.observe(this, EventObserver {
            toViewModel.requestWorkflow(intent.isAdditionalProfile(), intent.getStringExtra("customer_id"))
        })
        toViewModel.eligibilityErrorData.observe(
            this,
            EventObserver {
                showFieldError(it.code, it.params)
            },
        )

        // Gives the view model a storage object backed by this activity. Every saveToLocalStorage
        // and getFromLocalStorage call made from this class goes through that storage.
        initLocalStorage()
    }

    /**
     * Handles the loading result callback after launching a loading activity.
     *
     * Finishes the onboarding on success, otherwise cancels it when [isTwoFactorResult]
     * accepts the returned data.
     *
     * @param result The [ActivityResult] containing the result code and optional data.
     */
    private fun handleLoadingResult(result: ActivityResult) {
        // RESULT_OK ends the whole flow with RESULT_OK. Every other code is offered first to
        // handleCancelResult and then to isTwoFactorResult.
        when (result.resultCode) {
            Activity.RESULT_OK -> finishOnboarding()
            else -> {
                // A screen that handles the cancelled flow itself stays open.
                if (handleCancelResult(result.data)) return
                // Both hooks return false in this class. A non-OK result that no subclass claims
                // therefore leaves this activity open with nothing changed.
                if (isTwoFactorResult(result.data)) {
                    cancelOnboarding()
                    return
                }
            }
        }
    }

    /**
     * Runs the action returned by the error screen.
     */
    private fun handleErrorResult(result: ActivityResult) {
        // Only RESULT_OK with an "action" string extra leads anywhere. The string is dispatched
        // exactly like a button identifier, so "back_to_home" returned here cancels with next
        // action "back_to_home". Any other result code, or a missing extra, leaves this screen
        // unchanged.
        if (result.resultCode == Activity.RESULT_OK) {
            result.data?.getStringExtra("action")?.let {
                action(it)
            }
        }
    }

    /**
     * Cancels onboarding and returns the cancellation details to the caller.
     */
    protected fun cancelOnboarding(
        nextAction: String? = null,
        cancellationReason: String? = null,
    ) {
        // This assignment compiles only because the view model type implements
        // DirectoryOperationsHandler. The handler deletes the directory that getImagesDirectory
        // returns for this activity.
        val directoryHandler: DirectoryOperationsHandler = this.onboardingBaseViewModel
        directoryHandler.deleteDirectory(directoryHandler.getImagesDirectory(this))
        // The shared onboarding state is reset before the result intent is built, so the extras
        // below read the state after the reset.
        Onboarding.reset()

        setResult(
            Activity.RESULT_CANCELED,
            Intent().apply {
                putExtra("is_additional_profile_created", Onboarding.finished)
                // The key is hyphenated here, while finishOnboarding uses "next_action". The next
                // action defaults to "none", and "reason" may be null.
                putExtra("next-action", nextAction ?: "none")
                putExtra("reason", cancellationReason)
            },
        )
        finish()
    }

    /**
     * Open Save and Exit dialog
     */
    private fun showSaveDialog() {
        // The negative button has no listener, so "dont_save" only dismisses the dialog and
        // onboarding continues.
        MaterialAlertDialogBuilder(this)
            .setTitle(
                OnboardingTranslationHelper.getLocalizedText("do_you_want_to_save"),
            )
            .setMessage(
                OnboardingTranslationHelper.getLocalizedText("save_exit_description"),
            )
            .setPositiveButton(
                OnboardingTranslationHelper.getLocalizedText("yes_save"),
            ) { _, _ ->
                onSaveConfirmed()
            }
            .setNegativeButton(
                OnboardingTranslationHelper.getLocalizedText("dont_save"),
                null,
            )
            .show()
    }

    /**
     * Saves the current form values for the customer and exits onboarding.
     */
    private fun onSaveConfirmed() {
        // Values are saved only when the provider returns a form and the view model has a customer
        // id. The customer id is written into the JSON as "uuid", and applyCustomerFieldData later
        // compares it before restoring. The storage key is the stage name, or an empty string when
        // there is no provider.
        getDataProviderOrNull()?.collectFormValues(false)?.let { formValues ->
            onboardingBaseViewModel.customerId?.let { customerId ->
                formValues.put("uuid", customerId)
                onboardingBaseViewModel.saveToLocalStorage(
                    getDataProviderOrNull()?.getStageName() ?: String(),
                    formValues.toString(),
                )
            }
        }
        // Runs even when nothing was saved, so confirming always leaves onboarding with
        // RESULT_CANCELED.
        cancelOnboarding()
    }

    /**
     * Application error callback for onboarding
     */
    override fun handleConfirmableError(result: ConfirmableExeption?) {
        // A null result logs the text "null". The customer always sees the generic error screen.
        SBSLogger.log("ERROR", result?.message.toString())

        showErrorScreen("unknown_error")
    }

    private fun handleTwoFactorResult(result: ActivityResult) {
        when (result.resultCode) {
            Activity.RESULT_OK -> {
                // After a successful two-factor step the customer is loaded again, which feeds the
                // customer events bound in bind.
                onboardingBaseViewModel.getCustomer()
            }
            // Result code 2 carries a serializable "authentication_result". A value that is not a
            // ConfirmableExeption becomes null, and the generic error screen still follows.
            2 -> {
                val result = result.data?.getSerializableExtra("authentication_result")
                handleConfirmableError(result as? ConfirmableExeption)
            }
            else -> {
                // Any other code empties the stage container and clears currentStage before asking
                // the view model to cancel the stage named by the returned "last_stage" extra,
                // which may be null.
                val nextStageContainer = contentContainer
                nextStageContainer?.removeAllViews()
                onboardingBaseViewModel.currentStage = ""
                val currentStage = result.data?.getStringExtra("last_stage")
                onboardingBaseViewModel.cancelStage(currentStage)
            }
        }
    }

    open fun processForNextActionConfiguration(
        nextAction: String? = null,
        onboardingActivationScreenEvent: OnboardingActivationScreenEvent,
    ) {
        // The loading indicator is shown in every branch, even the one that finishes the activity.
        showLoading(true)
        var intent: Intent? = null
        when {
            // Three cases, checked in this order. If an activation screen is required, it opens
            // with the texts from nextActionItem when that item exists. Otherwise, with no
            // next-action item the flow finishes with RESULT_OK. In the remaining case the
            // next-action screen opens.
            onboardingActivationScreenEvent.isActivationScreenRequired -> {
                intent =
                    Intent(this, SBSOnboardingActivationActivity::class.java).apply {
                        onboardingActivationScreenEvent.nextActionItem?.let { item ->
                            putExtra("title", item.get("display_main_title").asString)
                            putExtra("description", item.get("display_description").asString)
                            putExtra(
                                "is_next_action_screen_required",
                                item.get("display_next_action_screen").asBoolean,
                            )
                        }
                    }
            }

            onboardingActivationScreenEvent.nextActionItem == null -> {
                // The intent stays null on this branch, so the launch block below is skipped.
                finishOnboarding()
            }

            else -> {
                intent =
                    Intent(this, SBSOnboardingNextActionActivity::class.java).apply {
                        // The next-action screen always receives an empty JSON object as its
                        // customer data.
                        putExtra("customer_data", "{}")
                        onboardingActivationScreenEvent.nextActionItem?.let { item ->
                            putExtra("title", item.get("display_main_title").asString)
                            putExtra("description", item.get("display_description").asString)
                        }
                    }
            }
        }

        intent?.apply {
            putExtra("next-action", nextAction ?: "none")
            // With FLAG_ACTIVITY_FORWARD_RESULT, the started screen returns its result to the
            // caller of this activity. That is why this activity finishes right after starting it.
            addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)

            startActivity(this)
            finish()
        }
    }

    open fun processFinish(baseViewModel: SBSOnboardingBaseViewModel) {
        val processType = Onboarding.workflow?.processType
        // Existing-customer process types get the onboarding error activity directly, which skips
        // the analytics tracking that showError performs. All other types go through showError.
        if (OnboardingProcessType.isExistingCustomerType(processType)) {
            showErrorActivity(baseViewModel.getErrorDataForManualReview())
        } else {
            showError(baseViewModel.getErrorDataForManualReview())
        }
    }

    protected open fun applyCustomerFieldData() {
        // Reads the draft JSON that onSaveConfirmed stored under this stage's name.
        val fieldValue =
            onboardingBaseViewModel.getFromLocalStorage(
                getDataProviderOrNull()?.getStageName() ?: String(),
            )
        if (fieldValue != null) {
            val customerId = onboardingBaseViewModel.customerId
            if (customerId != null) {
                val fieldData = JSONObject(fieldValue)
                val stageCustomerId = fieldData.getString("uuid")
                // The draft is restored only for the same customer. A draft saved with uuid "c1"
                // fills the form when customerId is "c1" and is ignored when it is "c2".
                if (stageCustomerId == customerId) {
                    getDataProviderOrNull()?.setFormValues(fieldData)
                }
            }
        }
    }

    protected open fun applyAttributes(attributes: HashMap<String, Any?>) {
        // The attribute map is copied into JSON. Each entry of "custom_fields" is then lifted to a
        // top-level key, with its value converted by resolveFieldValue. For example,
        // {"name":"A","custom_fields":{"news":"1"}} with "news" as a check_box_boolean field
        // becomes {"name":"A","news":"true"}. A custom field overwrites a top-level key of the
        // same name.
        val attributesJSON = JSONObject(attributes)
        (attributes["custom_fields"] as HashMap<String, String?>).forEach { (key, value) ->
            attributesJSON.put(
                key,
                resolveFieldValue(
                    key,
                    value,
                ),
            )
        }
        // The nested map is dropped once its entries have been lifted, so the form sees only flat
        // keys.
        attributesJSON.remove("custom_fields")

        getDataProviderOrNull()?.setFormValues(attributesJSON)
    }

    private fun applyParameters(parameters: JSONArray) {
        // Validation errors from the server are passed to the provider to mark the matching
        // fields; with no provider they are dropped.
        getDataProviderOrNull()?.applyParameterErrors(parameters)
    }

    /**
     * Resolve field value based on the field type.
     */
    fun resolveFieldValue(
        key: String,
        value: String?,
    ): String? {
        // The value is returned unchanged when the view model has no custom-field definitions, or
        // when no definition has this key as its identifier.
        val fields = onboardingBaseViewModel.customFields ?: return value
        val field = fields.firstOrNull { it.identifier == key } ?: return value

        // For check_box_boolean, only "1" maps to "true"; any other value, null included, maps to
        // "false". For float, "1.50E+2" becomes "150" through BigDecimal's plain form. A
        // non-numeric float value raises an exception, is caught, and comes back as it was. A date
        // value passes through untouched.
        return when (field.fieldType) {
            "check_box_boolean" -> if (value == "1") "true" else "false"
            "date" -> value
            "datetime" ->
                value?.let {
                    it.formatIsoDateTimeToYmd()
                }
            "float" ->
                try {
                    value?.toBigDecimal()?.toPlainString() ?: value
                } catch (e: Exception) {
                    value
                }
            else -> value
        }
    }

    /**
     * Onboarding Next Stage Handling
     */
    private fun navigateToNextStage(
        nextStage: String,
        onboardingBaseViewModel: SBSOnboardingBaseViewModel,
    ) {
        // Lets subclasses release stage resources before navigating away
        onStageNavigationStarted()

        // createIntent returns null for a stage it cannot map to a screen; the run block below
        // then shows the unsupported-stage error.
        val nextStageIntent =
            OnboardingNextStageIntent.createIntent(
                this,
                nextStage,
                onboardingBaseViewModel.customerMeta,
                onboardingBaseViewModel.customerData,
            )
        nextStageIntent?.apply {
            // The flag comes from this activity's launch intent, which is why the outer intent is
            // qualified; inside apply, `this` is the new intent.
            this.putExtra(
                "is_additional_profile",
                this@SBSOnboardingBaseActivity.intent.isAdditionalProfile(),
            )
            // Two-factor authentication is launched for a result and this activity stays open.
            // Every other stage replaces this activity.
            if (nextStage == "two_factor_authentication") {
                launchTwoFactor(this)
            } else {
                // When the view model reports overrides for this stage, the overridden stages are
                // attached as their toString text.
                val (isStageOverridden, stagesOverridden) = onboardingBaseViewModel.checkOverrides(nextStage)
                if (isStageOverridden) {
                    nextStageIntent.putExtra(
                        "EXTRA_STAGE_OVERRIDDEN",
                        stagesOverridden.toString(),
                    )
                }
                addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                startActivity(nextStageIntent)
                finish()
            }
        } ?: run {
            showUnsupportedStage(nextStage)
        }
    }

    /**
     * Open's next stage with Two factor authentication launcher
     */
    private fun launchTwoFactor(intent: Intent?) {
        // A null intent is ignored and nothing is launched.
        intent?.let {
            twoFactorLauncher.launch(it)
        }
    }

    private fun startLoading() {
        showLoading(true)
    }

    /**
     * Shows eligibility error
     */
    private fun showEligibilityError(contextMeta: JSONObject?) {
        // Only the button label depends on the process type. The primary action is always
        // "back_to_home", while the secondary "correct_eligibility" action removes the eligibility
        // info through action.
        val exitButtonId =
            if (Onboarding.workflow?.processType == "subscription") {
                "back_to_home"
            } else {
                "exit"
            }
        val retryButtonId = "correct_eligibility"
        showError(
            SBSErrorActivity.SBSErrorModel().apply {
                // The title is stored as already-translated text, while the description is stored
                // as a translation key.
                titleKey =
                    OnboardingTranslationHelper.getLocalizedText(
                        "eligibility_validation_error",
                    )
                descriptionKey = "eligibility_validation_blocked_description"
                additionalInfo = buildEligibilityMessage(contextMeta)
                action = "back_to_home"
                buttonKey = exitButtonId
                secondaryAction = retryButtonId
                secondaryButtonKey = "eligibility_failure_retry"
                buttonStyle = SBSButton.ButtonStyle.PRIMARY
                secondaryButtonStyle = SBSButton.ButtonStyle.SECONDARY
                packageName = LowCodeController.PACKAGE.ONBOARDING
            },
        )
    }

    /**
     * Builds the eligibility message to display to the customer.
     *
     * Expected format for meta:
     * ```json
     * {
     *   "eligibility_info": {
     *     "errors": [
     *       {
     *         "error_code": "...",
     *         "configured_value": ["..."]
     *       }
     *     ]
     *   }
     * }
     * ```
     *
     * Falls back to the generic eligibility error message if [meta]
     * is null or does not contain `eligibility_info` / `errors`, or if no message could be built.
     *
     * @param meta The JSONObject received from the API response
     * @return [String] Display ready eligibility message
     */
    private fun buildEligibilityMessage(meta: JSONObject?): String {
        fun fallback() = OnboardingTranslationHelper.getLocalizedText("eligibility_generic_error_message")

        // Each missing level of the expected structure returns the fallback text, so a null meta
        // or an absent "errors" array never throws here.
        if (meta == null) return fallback()

        if (!meta.has("eligibility_info")) return fallback()
        val eligibilityInfo = meta.getJSONObject("eligibility_info")

        if (!eligibilityInfo.has("errors")) return fallback()
        val errors = eligibilityInfo.getJSONArray("errors")

        // Builds the eligibility message
        var info = ""
        for (i in 0 until errors.length()) {
            val errorItem = errors.getJSONObject(i)
            val configuredValues = errorItem.getJSONArray("configured_value")
            val errorCode = errorItem.getString("error_code")

            // The test is a substring match, so any error code containing "country" or
            // "nationality" qualifies. Locale("", "DE").displayName yields the country name in the
            // device's default locale.
            val formattedValues =
                when {
                    // Nationality / country codes are shown as locale display names
                    errorCode.contains("nationality") ||
                        errorCode.contains("country") ->
                        Array(configuredValues.length()) { j ->
                            Locale("", configuredValues.getString(j)).displayName
                        }

                    // Default: get translated value for each key
                    else ->
                        Array(configuredValues.length()) { j ->
                            OnboardingTranslationHelper.getLocalizedText(
                                configuredValues.getString(j),
                            )
                        }
                }
            // Formatted value to message
            val formattedMessage =
                OnboardingTranslationHelper.getLocalizedText(
                    errorCode,
                    formattedValues,
                )

            // Appends the message if it is not blank
            if (formattedMessage.isNotBlank()) info += "\n" + formattedMessage
        }

        // Returns the info if not blank
        return info.ifBlank { fallback() }
    }

    /**
     * Clearing the workflow makes the "get_workflow" action below fetch it again.
     */
    private fun showProcessChangedError() {
        Onboarding.workflow = null
        // The current process type is itself used as a translation key, and its text is inserted
        // into both the title and the description.
        val processChanged = OnboardingTranslationHelper.getLocalizedText(Onboarding.processType)
        showError(
            SBSErrorActivity.SBSErrorModel().apply {
                titleKey =
                    OnboardingTranslationHelper.getLocalizedText(
                        "sorry_process_changed",
                        processChanged,
                    )
                descriptionKey =
                    OnboardingTranslationHelper.getLocalizedText(
                        "sorry_process_changed_description",
                        processChanged,
                    )
                action = "get_workflow"
                buttonKey = "ok"
                packageName = LowCodeController.PACKAGE.ONBOARDING
            },
        )
    }

    private fun showUnsupportedStage(stage: String) {
        showError(
            SBSErrorActivity.SBSErrorModel().apply {
                // No action or button is set here, so whatever the error screen returns depends on
                // the model's defaults.
                titleKey = OnboardingTranslationHelper.getLocalizedText("unsupported_stage_error")
                descriptionKey =
                    OnboardingTranslationHelper.getLocalizedText(
                        "unsupported_stage_error_details",
                        arrayOf(OnboardingTranslationHelper.getLocalizedText(stage)),
                    )
                packageName = LowCodeController.PACKAGE.ONBOARDING
            },
        )
    }

    private fun showStageCancelledError(cancellationComments: String) {
        showError(
            SBSErrorActivity.SBSErrorModel().apply {
                titleKey = "stage_cancelled_message"
                descriptionKey = "stage_cancel_instruction"
                // The server's cancellation comment is shown wrapped in double quotes. Its
                // "stage_cancel_action" leads to cancelStage through action.
                additionalInfo = "\"$cancellationComments\""
                action = "stage_cancel_action"
                buttonKey = "ok"
                packageName = LowCodeController.PACKAGE.ONBOARDING
            },
        )
    }

    private fun showFieldError(
        errorCode: String?,
        params: List<*>?,
    ) {
        showError(
            SBSErrorActivity.SBSErrorModel().apply {
                // The keys are built from the error code, so code "age" gives
                // "eligibility_criteria_title_age". A null code gives
                // "eligibility_criteria_title_null".
                titleKey = "eligibility_criteria_title_$errorCode"
                descriptionKey = "eligibility_criteria_description_$errorCode"
                action = "finish_onboarding"
                buttonKey = "ok"
                packageName = LowCodeController.PACKAGE.ONBOARDING
                // Only Serializable parameters are kept, because the model travels as an Intent
                // extra; other entries are dropped silently.
                this.params = params?.filterIsInstance<Serializable>()?.toTypedArray<Any>()
            },
        )
    }

    /**
     * Shows global header elements on Screen
     * Accepts the header configuration as param and
     * used to show the header text based on the received SBSHeaderElementDTO.
     * @param headerElementDTO The DTO containing header configuration
     */
    open fun createHeader(headerElementDTO: SBSHeaderElementDTO) {
        // Screens without a header view skip all header setup. headerModel then stays unassigned,
        // and renderScreen depends on it.
        val header = this.header ?: return

        headerModel =
            HeaderModel(
                packageName = LowCodeController.PACKAGE.ONBOARDING,
                sbsHeader = header,
                context = header.context,
                dto = headerElementDTO,
                model = getDataProviderOrNull(),
            )

        headerModel.applyToHeader()

        // The same check decides whether system back cancels the stage in onBackPressed.
        if (isBackNavigationEnabled()) {
            // The back arrow cancels the current stage through onBackPressed.
            setupHeader()
        } else {
            // With back navigation off, the navigation icon is removed.
            header.setNavigationIconByString(navIcon = null)
        }

        // Configure the header menu actions
        header.toolbarMenu.clear()
        headerModel.populateMenu(true, ::onHeaderMenuItemClicked)
    }

    protected fun onHeaderMenuItemClicked(sbsAction: SBSMenuAction) {
        // Menu identifiers other than these two are ignored. "logout" only records the event and
        // disables back press here.
        when (sbsAction.identifier) {
            "open_settings" -> {
                val intent =
                    FoundationRoutingActionIntent(LowCodeController.PACKAGE.ONBOARDING).getIntent(
                        this,
                        "profile_screen",
                    )
                startActivity(intent)
            }
            "logout" -> {
                onboardingBaseViewModel.trackLogoutEvent()
                disableBackPress()
            }
        }
    }

    /**
     *  Screen build up
     */
    protected open fun renderScreen(screenContentView: SBSScreenViewDTO) {
        // The stored header model is applied again for each screen; it throws if createHeader has
        // not run.
        headerModel.applyToHeader()

        // Without a data provider nothing is drawn, and the flow finishes with RESULT_OK.
        getDataProviderOrNull()?.let {
            viewModelFactory = OnboardingViewModelFactory(this, it)
        } ?: return finishOnboarding()

        // Each content view is followed by a spacer from addSpace; getChildLayoutParams lets
        // subclasses size each view.
        viewModelFactory.createViews(screenContentView.contents).forEach { view ->
            addView(view, getChildLayoutParams(view))
            addSpace(view)
        }
        renderBottomElements(screenContentView.bottomElements)
    }

    /**
     * Called before navigating to the next stage.
     */
    open fun onStageNavigationStarted() {
        // No op
    }

    protected open fun renderBottomElements(bottomElements: List<SBSDesignElementDTO>?) {
        // The bottom area is cleared first, so a new screen replaces the old buttons instead of
        // adding to them.
        val bottomContainer = this.bottomLayout
        bottomContainer?.removeAllViews()

        // Each bottom view is followed by a default-size spacer. The hook below runs even when the
        // list is null.
        bottomElements?.let {
            viewModelFactory.createViews(it).forEach { view ->
                addBottomView(view)
                addBottomView(createSpace())
            }
        }

        onBottomElementsRendered()
    }

    /**
     * Called after the static bottom elements have been inflated into [bottomLayout].
     */
    open fun onBottomElementsRendered() {}

    /**
     * Delegates to the view model with the launch intent's additional-profile flag; createHeader
     * and onBackPressed both depend on this answer.
     */
    open fun isBackNavigationEnabled(): Boolean = onboardingBaseViewModel.shouldProceedWithProcess(this@SBSOnboardingBaseActivity.intent.isAdditionalProfile())

    open fun addSpace(view: View) {
        if (view is SBSTextView) {
            // Text views get a tiny space
            addView(createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.TINY))
        } else {
            addView(createSpace())
        }
    }

    /**
     * Returns null here; subclasses return parameters for specific views.
     */
    open fun getChildLayoutParams(view: View): LinearLayout.LayoutParams? {
        return null
    }

    private fun showErrorActivity(errorModel: SBSErrorActivity.SBSErrorModel) {
        val intent =
            Intent(this, SBSOnboardingErrorActivity::class.java).apply {
                putExtra("error_data", errorModel)
            }

        // Uses the same overridable launcher as showError, so the returned action also reaches
        // handleErrorResult. Unlike showError, nothing is tracked here.
        this@SBSOnboardingBaseActivity.getErrorLauncher().launch(intent)
    }

    /**
     * Tracks the error event together with the current stage and process context.
     */
    private fun updateErrorModel(errorModel: SBSErrorActivity.SBSErrorModel) {
        // The event is tagged with the current stage and the shared workflow context.
        val currentStage = onboardingBaseViewModel.currentStage
        val viewModel = onboardingBaseViewModel
        viewModel.trackWorkflowStageAnalyticsErrorEvent(
            errorModel = errorModel,
            stageName = currentStage,
            processType = Onboarding.processType,
            workflow = Onboarding.workflow,
            uniqueWorkflowCode = Onboarding.uniqueWorkflowCode,
            tag = Onboarding.filterTag,
        )
    }

    /**
     * Every model shown through this override is tracked before the error screen opens.
     */
    override fun showError(errorModel: SBSErrorActivity.SBSErrorModel) {
        updateErrorModel(errorModel)
        val intent =
            Intent(this, SBSErrorActivity::class.java).apply {
                putExtra("error_data", errorModel)
            }
        getErrorLauncher().launch(intent)
    }

    /**
     * Subclasses can route error results to their own launcher.
     */
    protected open fun getErrorLauncher(): ActivityResultLauncher<Intent> = errorLauncher

    protected fun getDataProviderOrNull(): OnboardingDataProvider? =
        if (::dataProvider.isInitialized) dataProvider else null

    protected fun getViewModelRequired(): SBSOnboardingBaseViewModel? =
        if (::onboardingBaseViewModel.isInitialized) onboardingBaseViewModel else null

    /**
     * The bound view model, or null before bind has run.
     */
    fun getBaseViewModel(): SBSOnboardingBaseViewModel? = getViewModelRequired()

    /**
     * Stage screens bind through this name; it is the same as [bind].
     */
    open fun bindViewModel(toViewModel: SBSOnboardingBaseViewModel) {
        bind(toViewModel)
    }

    /**
     * Stage screens build their data provider for the stage here and store it with
     * [updateDataProvider].
     */
    open fun setDataProvider(stageName: String) {}

    fun updateDataProvider(dataProvider: OnboardingDataProvider) {
        this.dataProvider = dataProvider
    }

    /**
     * The stage's data provider; stage screens set it before binding.
     */
    fun getDataProvider(): OnboardingDataProvider = dataProvider

    /**
     * The form of the current stage, held by its data provider.
     */
    fun getLowCodeController(): OnboardingDataProvider = dataProvider

    /**
     * getDataProvider, getLowCodeController and formManager all return the same provider, and all
     * three throw when it is unset.
     */
    fun formManager(): OnboardingDataProvider = dataProvider

    /**
     * Runs an action identifier as if it came from the screen, for example "next".
     */
    fun performAction(identifier: String) {
        // These entry points all go straight to action, so overriding action changes every one of
        // them.
        action(identifier)
    }

    open fun handleAction(identifier: String) {
        action(identifier)
    }

    open fun handleActionIdentifier(identifier: String) {
        action(identifier)
    }

    open fun onActionSelected(identifier: String) {
        action(identifier)
    }

    /**
     * Screens that show several stages open the named stage; a single-stage screen submits.
     */
    open fun navigateToStage(stageName: String) {
        // By default this only records the stage analytics event.
        onStageChanged(stageName)
    }

    open fun refreshStage() {}

    open fun setStageTitle(title: String) {
        // The title is treated as a translation key; nothing happens when the screen has no
        // header.
        header?.setTitleText(OnboardingTranslationHelper.getLocalizedText(title))
    }

    open fun applyContentPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?,
    ) {
        // The parameters arrive as left, right, bottom, top, but setContentPadding takes left,
        // top, right, bottom, hence the reordering. A null becomes 0.
        setContentPadding(leftPadding ?: 0, topPadding ?: 0, rightPadding ?: 0, bottomPadding ?: 0)
    }

    /**
     * Whether the screen's submit action is enabled.
     */
    open fun canSubmit(): Boolean = true

    /**
     * Lets a screen keep itself open when the flow it launched was cancelled.
     */
    open fun handleCancelResult(data: Intent?): Boolean = false

    /**
     * Opens the loading screen for the chosen process type.
     */
    fun handleProcessType(processType: OnboardingProcessType) {
        // Opens the loading screen for the chosen process type.
        launchLoading(processType)
    }

    /**
     * Loads the workflow the launch intent names: a workflow id first, else the unique workflow
     * code for the process type. Its stages then follow from the customer's meta.
     */
    open fun startOnboardingFlow() {
        // Does nothing before bind has run.
        val viewModel = getViewModelRequired() ?: return
        // A signed-in customer's subscription may also open the card ordering screen first.
        if (Onboarding.processType == "subscription") {
            loadOnboardingConfiguration()
            return
        }
        Onboarding.workflowId?.let {
            viewModel.getWorkflow(it)
            return
        }
        val uniqueWorkflowCode = Onboarding.uniqueWorkflowCode
        if (uniqueWorkflowCode == null) {
            // "workflow_code_not_found" is not a special case in showErrorScreen, so the customer
            // sees the generic title and description, with the finish_onboarding action.
            showErrorScreen("workflow_code_not_found")
            return
        }
        // An absent digital access code is sent as an empty string, whereas
        // loadOnboardingConfiguration falls back to the customer id.
        viewModel.getWorkflow(Onboarding.digitalAccessCode ?: "", uniqueWorkflowCode, Onboarding.processType)
    }

    /**
     * Loads the onboarding workflow for the current customer, or opens the card ordering screen.
     */
    fun loadOnboardingConfiguration() {
        // Without a customer id, the method returns and nothing happens.
        val customerId = Onboarding.customerId ?: return
        // A missing access token cancels onboarding with RESULT_CANCELED.
        if (SBSFoundation.bearerToken?.accessToken == null) {
            handleMissingToken()
            return
        }
        // Without user info, no workflow is loaded and no screen opens.
        if (SBSFoundation.sessionManager.userInfo != null) {
            // The card ordering screen opens only when no workflow id is set, order-card data or a
            // request exists, and a filter tag is present.
            if (Onboarding.workflowId.isNullOrBlank() &&
                (Onboarding.orderCardData != null || Onboarding.orderCardRequested) &&
                Onboarding.filterTag != null
            ) {
                val intent = Intent(this, SBSOnboardingOrderCardActivity::class.java)
                intent.putExtra("customer_data", "{}")
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                startActivity(intent)
                finish()
                return
            }
            // A workflow id takes precedence over the unique workflow code.
            Onboarding.workflowId?.let {
                onboardingBaseViewModel.getWorkflow(it)
                return
            }
            Onboarding.uniqueWorkflowCode?.let {
                onboardingBaseViewModel.getWorkflow(Onboarding.digitalAccessCode ?: customerId, it, Onboarding.processType)
            }
        }
    }

    private fun handleMissingToken() {
        cancelOnboarding()
    }

    protected fun launchLoading(processType: OnboardingProcessType) {
        val intent = Intent(this, SBSOnboardingLoadingActivity::class.java)
        // All extras of this activity's launch intent are copied, so the loading screen sees the
        // same inputs.
        intent.putExtras(this.intent)
        intent.putExtra("process_type", processType.type)
        // The when has no else branch, so it compiles only because these three cases cover every
        // OnboardingProcessType. A new type needs its own key here.
        val workflowCodeKey =
            when (processType) {
                OnboardingProcessType.ONBOARDING -> "unique_workflow_code_new_customer"
                OnboardingProcessType.RETAIL_EXISTING_CUSTOMER -> "unique_workflow_code_existing_retail_customer"
                OnboardingProcessType.BUSINESS_EXISTING_CUSTOMER -> "unique_workflow_code_existing_business_customer"
            }
        // The extra is null when the launch intent lacks the key for this process type.
        intent.putExtra("unique_workflow_code", this.intent.getStringExtra(workflowCodeKey))
        loadingLauncher.launch(intent)
    }

    open fun showLoading(isLoading: Boolean) {
        setLoadingVisible(isLoading)
    }

    open fun isTwoFactorResult(data: Intent?): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Back handling is registered once the activity exists, so every back gesture reaches
        // onBackPressed below.
        handleBackPress()
    }

    override fun onResume() {
        super.onResume()

        // The screen name joins the process type and stage, for example "subscription" and
        // "address" give "subscription_address". This throws if bind has not run before the first
        // resume.
        SBSFoundation.trackScreen("${Onboarding.processType}_${onboardingBaseViewModel.currentStage}")
    }

    /**
     * Routes the back gesture to [onBackPressed].
     */
    private fun handleBackPress() {
        // The callback is always enabled, so the dispatcher never falls back to its default
        // finishing behaviour.
        onBackPressedDispatcher.addCallback {
            this@SBSOnboardingBaseActivity.onBackPressed()
        }
    }

    /**
     * This override never calls super, so system back never finishes the activity by itself: when
     * back navigation is enabled it cancels the current stage, otherwise it does nothing.
     */
    override fun onBackPressed() {
        if (isBackNavigationEnabled()) {
            onboardingBaseViewModel.cancelStage()
        }
    }

    open fun onStageChanged(stageName: String) {
        // Records the stage with the shared process type, workflow and code.
        onboardingBaseViewModel.trackWorkflowStageAnalyticsEvent(
            stageName,
            processType = Onboarding.processType,
            workflow = Onboarding.workflow,
            uniqueWorkflowCode = Onboarding.uniqueWorkflowCode,
        )
    }

    /**
     * Submits onboarding form for saving on customer
     */
    open fun onNextPressed() {
        // A null result from collectFormValues stops the submission. The values are then collected
        // a second time for the actual submit.
        getDataProviderOrNull()?.let { provider ->
            if (provider.collectFormValues() != null) {
                onStageChanged(onboardingBaseViewModel.currentStage)
                onboardingBaseViewModel.submitStage(getDataProviderOrNull()?.collectFormValues())
                // The saved draft for this stage is cleared after submitting, so a later
                // noCustomerData event does not restore stale values.
                clearStageData()
            }
        }
    }

    private fun clearStageData() {
        // Writes null under the stage name, or under an empty string when there is no provider.
        onboardingBaseViewModel.saveToLocalStorage(getDataProviderOrNull()?.getStageName() ?: String(), null)
    }

    private fun clearCachedWorkflow() {
        // Clears the same two keys that the workflowData observer writes.
        onboardingBaseViewModel.saveToLocalStorage(onboardingBaseViewModel.customerId ?: "", null)
        onboardingBaseViewModel.saveToLocalStorage("process_type", null)
    }

    private fun initLocalStorage() {
        onboardingBaseViewModel.setLocalStorage(SBSOnboardingLocalStorage(this))
    }

    /**
     * Exits onboarding activity and sets onboarding flow data to remove cached memory.
     */
    protected fun finishOnboarding(elementDTO: SBSNavigationElementDTO? = null) {
        // Unlike cancelOnboarding, the images directory is left in place, and the result is
        // RESULT_OK.
        Onboarding.reset()

        val intent = Intent()
        /**
         * Passing next action back to main activity for navigation purpose
         */
        elementDTO?.let { intent.putExtra("next_action", it.reference) }
        /**
         * Passing process type back to main activity to check if additional redirection is needed
         */
        intent.putExtra("process_type", Onboarding.processType)

        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    fun showErrorDialog(
        message: String,
        response: Result<*>? = null,
    ) {
        // Precedence of the dialog text: first the given message, then the Result.Error's
        // localizationKey if present. An errorMessage of "could_not_connect_to_the_server"
        // overrides both.
        var dialogMessage = message
        (response as? Result.Error)?.localizationKey?.let {
            dialogMessage = it
        }
        if ((response as? Result.Error)?.errorResponse?.errorMessage == "could_not_connect_to_the_server") {
            dialogMessage = (response as? Result.Error)?.errorResponse?.errorMessage ?: "unknown_error"
        }
        val builder = AlertDialog.Builder(this)
        builder.setMessage(OnboardingTranslationHelper.getLocalizedText(dialogMessage))
        // The OK button cancels onboarding only for the "AUTHENTICATION_FAILED" error code;
        // otherwise it just dismisses the dialog.
        builder.setNeutralButton(OnboardingTranslationHelper.getLocalizedText("ok")) { _, _ ->
            if ((response as? Result.Error)?.errorResponse?.errorCode == "AUTHENTICATION_FAILED") {
                cancelOnboarding()
            }
        }
        val dialog = builder.create()
        dialog.show()
    }

    protected fun showErrorScreen(
        message: String,
        action: String = "finish_onboarding",
    ) {
        if (message == "could_not_connect_to_the_server") {
            // A connection failure is handed to the foundation package's error handler with a bare
            // Throwable instead of building a model.
            getErrorHandler(LowCodeController.PACKAGE.FOUNDATION).invoke(Throwable())
            return
        }
        if (message == "invalid_grant") {
            // invalid_grant uses the base class model for status 401 and calls super.showError,
            // which skips this class's analytics tracking. When no model exists, nothing is shown.
            val errorModel = getErrorModel(401)
            if (errorModel != null) {
                super.showError(errorModel)
            }
            return
        }
        // "external_api_errors" and "stage_data_errors" use the sign-up keys. The two retail codes
        // get their translated title and message from getLocalizedError, already as text. Any
        // other message, such as "unknown_error", gets the generic keys.
        val title =
            when (message) {
                "external_api_errors", "stage_data_errors" -> "unknown_sign_up_error_title"
                "could_not_connect_to_the_server", "invalid_grant" -> "unknown_error_title"
                SBSOnboardingErrorMessage.SB_ONB_RETAIL_PROFILE_ALREADY_EXISTS.value,
                SBSOnboardingErrorMessage.SB_ONB_RETAIL_ONBOARDING_NOT_SUPPORTED.value,
                ->
                    OnboardingTranslationHelper.getLocalizedError(message, OnboardingTranslationHelper.ErrorPart.TITLE)
                else -> "unknown_error_title"
            }
        val description =
            when (message) {
                "external_api_errors", "stage_data_errors" -> "unknown_sign_up_error_description"
                SBSOnboardingErrorMessage.SB_ONB_RETAIL_PROFILE_ALREADY_EXISTS.value,
                SBSOnboardingErrorMessage.SB_ONB_RETAIL_ONBOARDING_NOT_SUPPORTED.value,
                ->
                    OnboardingTranslationHelper.getLocalizedError(message, OnboardingTranslationHelper.ErrorPart.MESSAGE)
                else -> "general_error_failure_description"
            }
        // The action defaults to "finish_onboarding", so pressing OK cancels with the error
        // reason.
        showError(
            SBSErrorActivity.SBSErrorModel().apply {
                titleKey = title
                descriptionKey = description
                this.action = action
                buttonKey = "ok"
                packageName = LowCodeController.PACKAGE.ONBOARDING
            },
        )
    }

    override fun onDocumentSelected(selectedDocument: SBSDocument?) {
        // No op.
    }

    /**
     * Handles generic identifiers for all specific activities.
     *
     * Activity-specific identifiers should be handled in the respective overridden method.
     */
    open fun action(identifier: String) {
        // Identifiers not listed here are ignored, and subclasses handle their own identifiers in
        // their overrides.
        when (identifier) {
            "subscription_already_requested_continue" -> {
                onboardingBaseViewModel.getCustomer()
            }
            "get_workflow" -> {
                // The coroutine runs in lifecycleScope and is cancelled with the activity. Here
                // the unique workflow code is tried before the workflow id, the opposite order
                // from startOnboardingFlow.
                lifecycleScope.launch {
                    clearCachedWorkflow()
                    Onboarding.customerId?.let { customerId ->
                        val uniqueWorkflowCode = Onboarding.uniqueWorkflowCode
                        if (uniqueWorkflowCode != null) {
                            onboardingBaseViewModel.getWorkflow(Onboarding.digitalAccessCode ?: customerId, uniqueWorkflowCode, Onboarding.processType)
                        } else {
                            Onboarding.workflowId?.let {
                                onboardingBaseViewModel.getWorkflow(it)
                            }
                        }
                    }
                }
            }
            "finish_onboarding" -> {
                // Ends with RESULT_CANCELED and the error reason, while "exit_kyc" below ends with
                // RESULT_OK.
                cancelOnboarding(
                    cancellationReason = ErrorCodes.OnboardingCancellationReason.ERROR.reason,
                )
            }
            "next" -> {
                onNextPressed()
            }
            "exit_kyc" -> {
                finishOnboarding()
            }
            "back_to_home" -> {
                cancelOnboarding(nextAction = "back_to_home")
            }
            "photo_library" -> {
                launchDocumentPicker(DocumentPickerType.IMAGE)
            }
            "choose_file" -> {
                launchDocumentPicker(DocumentPickerType.PDF)
            }
            "take_photo" -> {
                launchDocumentPicker(DocumentPickerType.CAMERA)
            }
            "stage_cancel_action" -> onboardingBaseViewModel.cancelStage()
            "save_and_exit" -> showSaveDialog()
            "correct_eligibility" -> {
                // Clears the eligibility info so the customer can correct the data, as offered by
                // the retry button of the eligibility error.
                onboardingBaseViewModel.removeEligibilityInfo()
            }
        }
    }
}
