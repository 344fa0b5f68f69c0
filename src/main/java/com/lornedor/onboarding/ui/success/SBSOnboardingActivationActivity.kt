/*
 * Shows the screen at the end of an onboarding, KYC review or subscription flow, then either
 * returns a result to the caller or hands off to a next-action screen. onCreate starts an
 * asynchronous load of the "activation" low-code screen, reads the next-action extras from the
 * intent and records a completion analytics event through the view model. bindScreen builds
 * translation keys from the shared Onboarding state, renders the content views and the bottom
 * buttons, and wires the "finish_onboarding" action. The nextAction fields are filled from the
 * intent in onCreate and read when the bottom buttons are bound and when Done is tapped.
 */
package com.lornedor.onboarding.ui.success

import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.lifecycle.lifecycleScope
import com.lornedor.components.atoms.SBSButton
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.R
import com.lornedor.onboarding.data.model.OnboardingProcessType
import com.lornedor.onboarding.lowcode.ActivationDataProvider
import com.lornedor.onboarding.lowcode.OnboardingDataProvider
import com.lornedor.onboarding.lowcode.OnboardingTranslationHelper
import com.lornedor.onboarding.lowcode.OnboardingViewModelFactory
import com.lornedor.onboarding.ui.nextaction.SBSOnboardingNextActionActivity
import kotlinx.coroutines.launch
import org.json.JSONObject

class SBSOnboardingActivationActivity : MainActivity() {

    private val viewModel: SBSOnboardingActivationViewModel by viewModels()
    /**
     * Always empty; passed as mapValues to the content data provider, so that provider gets no
     * extra values from here.
     */
    private val extraData = emptyMap<String, Any>()
    /**
     * Set from the "is_next_action_screen_required" extra in onCreate; decides whether Done opens
     * SBSOnboardingNextActionActivity and whether the first bottom button is relabelled.
     */
    var nextActionRequired: Boolean = false
        private set
    /**
     * Title and description from the intent, forwarded to the next-action screen only when they
     * are non-null.
     */
    var nextActionTitle: String? = null
        private set
    var nextActionDescription: String? = null
        private set

    // Builds a translation key from the workflow process type, with a "_card" suffix for card flows
    private fun buildMessageKey(key: String): String {
        val workflow = Onboarding.workflow
        // A missing workflow and the "onboarding" type both map to the "workflow" prefix; any
        // other type is used as the prefix as is.
        val processType = if (workflow?.processType == "onboarding") {
            "workflow"
        } else {
            workflow?.processType ?: "workflow"
        }
        // The suffix is added when the filter tag is "add-card" or an account id is set; otherwise
        // it is left off.
        val cardSuffix = if (Onboarding.filterTag != "add-card" && Onboarding.accountId == null) {
            ""
        } else {
            "_card"
        }
        // Example: processType "subscription" with filterTag "add-card" and key
        // "_completion_message" gives "subscription_completion_message_card"; workflow type
        // "onboarding" with no account id and another filter tag gives
        // "workflow_completion_message".
        return "$processType$key$cardSuffix"
    }

    private fun loadActivationScreen() {
        lifecycleScope.launch {
            val screenId = "activation"
            // The screen name and the bundled raw resource are passed together; bindScreen runs
            // only when getScreen returns a non-null screen.
            LowCodeController.getScreen(
                defaultScreenResourceId = R.raw.onboarding_activation,
                screenName = screenId,
                context = this@SBSOnboardingActivationActivity,
                packageType = LowCodeController.PACKAGE.ONBOARDING
            )?.let { screen ->
                bindScreen(screen)
            }
        }
    }

    private fun bindScreen(screen: SBSScreenViewDTO?) {
        // Existing-customer process types use fixed retail keys, and every other type builds its
        // keys from the workflow.
        val messageKey = if (OnboardingProcessType.isExistingCustomerType(Onboarding.processType)) {
            "retail_customer_workflow_completion_title"
        } else {
            buildMessageKey("_completion_message")
        }
        val subtitleKey = if (OnboardingProcessType.isExistingCustomerType(Onboarding.processType)) {
            "retail_customer_workflow_completion_subtitle"
        } else {
            buildMessageKey("_completion_description")
        }

        // These entries pass translation keys and the next-action flag to the content views
        // through the data provider.
        val additionalData = JSONObject().apply {
            put("workflow_completion_title", messageKey)
            put("workflow_completion_subtitle", subtitleKey)
            // Subscription flows get no Done subtitle entry.
            if (Onboarding.workflow?.processType != "subscription") {
                put(
                    "onboarding_workflow_done_subtitle", "onboarding_click_done"
                )
            }
            put(
                "next_action_required",
                intent?.getBooleanExtra("is_next_action_screen_required", false)
            )
        }
        val dataProvider = ActivationDataProvider(
            context = this,
            _stageName = "activation",
            mapValues = extraData
        )
        dataProvider.updateAdditionalData(additionalData)

        val viewModelFactory = SBSFoundationViewModelFactory(
            context = this,
            screenDataProvider = dataProvider,
            packageName = LowCodeController.PACKAGE.ONBOARDING
        )

        // Render contents
        screen?.contents?.let { contents ->
            blurContainer?.removeAllViews()
            // Old content views are cleared first so that binding again does not leave duplicate
            // views.
            viewModelFactory.createViews(contents).forEach { view ->
                addView(view)
            }
        }
        // Render bottom layout (Button: Done)
        val bottomdataProvider = OnboardingDataProvider(this, "activation_screen", { action ->
            if (action == "finish_onboarding") {
                // Only the "finish_onboarding" action is handled here; other actions do nothing.
                if (nextActionRequired) {
                    val nextIntent =
                        Intent(this, SBSOnboardingNextActionActivity::class.java).apply {
                            putExtra("customer_data", "{}")
                            putExtra("next-action", "none")
                            nextActionTitle?.let { putExtra("title", it) }
                            nextActionDescription?.let { putExtra("description", it) }
                            // FLAG_ACTIVITY_FORWARD_RESULT hands this activity's result target to
                            // the next-action screen, so its result goes to whoever started this
                            // screen; finish() must follow for that to hold.
                            addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT)
                        }
                    startActivity(nextIntent)
                    finish()
                } else {
                    // The shared onboarding state is cleared before the result intent is built, so
                    // process_type holds whatever Onboarding.processType is after the reset.
                    Onboarding.reset()
                    val data = Intent().apply {
                        putExtra("process_type", Onboarding.processType)
                    }
                    setResult(RESULT_OK, data)
                    finish()
                }

            }
        })
        val bottomFactory = OnboardingViewModelFactory(this, bottomdataProvider)

        // Render bottom elements
        screen?.bottomElements?.let { bottomElements ->
            bottomLayout?.removeAllViews()
            bottomFactory.createViews(bottomElements).forEach { view ->
                bottomLayout?.addView(view)
            }
            // When a next-action screen follows, the first bottom view, if it is an SBSButton, is
            // relabelled with the localized "continue" text instead of Done.
            if (nextActionRequired) {
                val child = bottomLayout?.getChildAt(0) as? SBSButton
                child?.text = OnboardingTranslationHelper.getLocalizedText(
                        textId = "continue",
                    )
            }
        }
    }

    // MARK: - Lifecycle

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadActivationScreen()
        hideAppBar()
        intent?.let { intent ->
            nextActionRequired = intent.getBooleanExtra(
                "is_next_action_screen_required", false)
            nextActionTitle = intent.getStringExtra("title")
            nextActionDescription = intent.getStringExtra("description")
        }

        // Sends one completion event per creation; the view model skips process types it does not
        // know.
        viewModel.trackCompletion(
            processType = Onboarding.processType,
            workflowCode = Onboarding.workflow?.workflowCode,
            uniqueWorkflowCode = Onboarding.uniqueWorkflowCode,
            workflowVersion = Onboarding.workflow?.version?.toInt(),
        )
    }

    override fun onResume() {
        super.onResume()
        setLoadingVisible(false)
        // Screen-view event named after the process type, such as "onboarding_activation".
        this.trackEvent("${Onboarding.processType}_activation")
    }

    companion object
}
