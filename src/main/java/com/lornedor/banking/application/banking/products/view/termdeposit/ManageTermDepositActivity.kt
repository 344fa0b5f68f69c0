/*
 * Shows the management screen for a single term deposit, chosen by the "id" intent extra. onCreate
 * attaches observers before starting the load, so the loaded response reaches initUI. initUI then
 * fetches the low-code screen description, falling back to a bundled raw resource, and builds the
 * views. Alerts in the response become information panels placed above the content rows. Tapping a
 * row routes through RoutingActionIntent, and a successful rename reloads the details.
 */
package com.lornedor.banking.application.banking.products.view.termdeposit

import android.os.Bundle
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositViewModel
import com.lornedor.banking.core.banking.product.termdeposit.api.networkentities.GetTermDepositDetailResponse
import com.lornedor.banking.core.banking.product.termdeposit.controller.ManageTermDepositDataProvider
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ManageTermDepositActivity : MainActivity() {

    private val viewModel: TermDepositViewModel by viewModel()

    /**
     * Registered as a field initializer because the Activity Result API needs registration before
     * the activity is started.
     */
    private val resultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        handleNameUpdateResult(result)
    }
    companion object{
        /**
         * Screen name used to look up the low-code screen content.
         */
        private const val RESOURCE_ID = "manage_term_deposit"
        private val PACKAGE = LowCodeController.PACKAGE.BANKING
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observing first puts the loading, loaded and error callbacks in place before loadDetails
        // starts the request.
        observeData()
        loadDetails()
    }

    private fun showAlerts(alerts: List<GetTermDepositDetailResponse.Alert?>?) {
        // A null list draws nothing. An alert whose type has no matching PanelType is skipped
        // without stopping the loop.
        alerts?.forEach { alert ->
            val type = SBSInformationPanel.PanelType.fromName(alert?.type) ?: return@forEach
            SBSInformationPanel(this)
                .apply {
                    // Text is looked up in the "alerts" section by the lowercased alert code. A
                    // null code becomes an empty key.
                    configure(
                        LocalizationUtils.getStringFromSection(LowCodeController.PACKAGE.BANKING, alert?.code?.lowercase() ?: "", "alerts"),
                        panelType = type,
                        buttonText = viewModel.resolveActionText(alert?.action)
                    )
                    // The listener acts on the clicked view's tag only when that tag is a String.
                    // Otherwise the click does nothing.
                    alert?.action?.let { action ->
                        setButtonAction(View.OnClickListener { view ->
                            (view?.tag as? String)?.let { executeAction(it) }
                        }, action)
                    }
                    setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
                }
                .also { addToScreen(it) }
        }
    }

    private fun executeAction(action: String) {
        // Both contact-us action names open the flyout inside a coroutine. Any other action
        // becomes an intent, and actions with no intent are ignored.
        when (action) {
            RoutingActionIntent.ACTION.CONTACT_US_SCREEN.actionName,
            FoundationRoutingActionIntent.FoundationActions.ALERT_CONTACT_US.actionName -> {
                lifecycleScope.launch {
                    ContactUsFlyout.showFlyout(
                        context = this@ManageTermDepositActivity,
                        fragmentManager = supportFragmentManager
                    )
                }
            }
            else -> {
                RoutingActionIntent.getIntent(this, action)?.also { startActivity(it) }
            }
        }
    }

    private fun loadDetails() {
        // Clearing first means a reload, such as the one after a rename, does not stack a second
        // copy of the screen.
        blurContainer?.removeAllViews()
        // Without an "id" extra no request is made and the screen stays empty.
        intent.getStringExtra("id")?.let { id ->
            val person = SBSFoundation.auth.getUserProfile()
            // The customer id is passed as null when there is no user profile.
            viewModel.loadTermDeposit(this, id, person?.optString("customer_id"), baseViewModel.getRequestContext())
        }
    }

    private fun observeData() {
        // Generic and offline errors share the same handler.
        viewModel.getResourceLiveData().observeWithCallbacks(
            this,
            onLoaded = { t -> t?.let { initUI(it) } },
            onLoading = { setLoadingVisible(true) },
            onFinishLoading = { setLoadingVisible(false) },
            onGenericError = createGenericErrorHandler(),
            onOfflineError = createGenericErrorHandler()
        )
    }

    private fun initUI(response: GetTermDepositDetailResponse) {

        lifecycleScope.launch {

            // Loading stays visible until the screen description arrives. A null description only
            // hides the indicator.
            setLoadingVisible(true)

            viewModel.loadScreenContentDTO(
                context = this@ManageTermDepositActivity,
                defaultResId = R.raw.banking_manage_term_deposit,
                screenName = RESOURCE_ID,
                callback = { dto ->
                    dto?.let { postScreenContentDTO(it, response) }
                    setLoadingVisible(false)
                }
            )
        }

    }
    /**
     * Only an SBSFoundationException is reported and closes the screen. Any other throwable is
     * ignored.
     */
    private fun createGenericErrorHandler(): (Throwable?) -> Unit = { throwable ->
        (throwable as? SBSFoundationException)?.let { exception ->
            handleError(exception, PACKAGE)
            onBackPressedDispatcher.onBackPressed()
        }
    }

    private fun postScreenContentDTO(
        screenContentView: SBSScreenViewDTO,
        response: GetTermDepositDetailResponse) {

        val builder = BankingViewModelFactory(
            context = this,
            screenDataProvider = ManageTermDepositDataProvider(response) { item, _ ->
                (item as? RowDetail)?.subtitle?.let { action ->
                    RoutingActionIntent.getIntent(this, action)?.apply {
                        putExtra("extra_term_deposit_details", response)
                        // Rename goes through resultLauncher so handleNameUpdateResult can refresh
                        // the screen. The early return stops the same intent from also being
                        // started directly.
                        if (action == RoutingActionIntent.ACTION.CHANGE_TERM_DEPOSIT_NAME.actionName) {
                            resultLauncher.launch(this)
                            return@ManageTermDepositDataProvider
                        }
                        startActivity(this)
                    }
                }
            }
        )

        header?.let {
            attachHeader(it)
            // Header content is applied only when the description has a header. Its toolbar menu
            // is cleared after setup.
            screenContentView.header?.let { headerDto ->
                HeaderModel(PACKAGE, it, it.context, headerDto).applyToHeader()
                setupHeader()
                it.toolbarMenu.clear()
            }
        }

        response.alerts?.let { alerts ->
            addToScreen(createSpace(SBSFoundationViewModelFactory.SBSSpaceSize.SMALLEST))
            showAlerts(alerts)
            addToScreen(createSpace())
        }

        screenContentView.contents?.let { views ->
            val createdViews = builder.createViews(views)
            // Adds a space before the last view. For three views, the space goes before index 2.
            createdViews.forEachIndexed { i, v ->
                if (i == createdViews.size - 1) { addToScreen(createSpace()) }
                addToScreen(v)
            }
        }
    }

    private fun handleNameUpdateResult(result: ActivityResult) {
        // Cancelled or other results are ignored.
        if (result.resultCode == RESULT_OK) {
            showMessage(PACKAGE, "term_deposit_name_updated")
            // Passes RESULT_OK up so the caller also learns that the name changed.
            setResult(RESULT_OK)
            loadDetails()
        }
    }
}
