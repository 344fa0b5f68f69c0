/*
 * Drives the screen for managing one loan, identified by the loan id in the launching intent. On
 * create it subscribes to the view model streams, then requests the loan options and the low-code
 * screen definition. The combined stream renders only once both a loan response and a screen are
 * present. The screen is filtered by the loan's allowed features and drawn as a header, alert
 * panels and generated rows. Row taps either start a payment schedule chain (loan details, then
 * document id, then PDF download, then saved file, then preview screen), open the rename screen
 * for a result, or route generically.
 */
package com.lornedor.banking.application.banking.loans.view.manage

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent.ACTION
import com.lornedor.banking.application.banking.loans.viewmodel.manage.ManageLoanViewModel
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.banking.core.banking.loans.api.networkentities.LoansResponseData
import com.lornedor.banking.core.banking.loans.controller.ManageLoanDataProvider
import com.lornedor.banking.core.banking.loans.entities.Loan
import com.lornedor.banking.core.banking.loans.api.networkentities.Alert
import com.lornedor.banking.core.banking.accounts.api.networkentities.DocumentReferenceData
import androidx.lifecycle.MutableLiveData
import okhttp3.ResponseBody
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent.FoundationActions
import com.lornedor.foundation.lowcode.view.createDefaultSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class ManageLoanActivity : MainActivity() {

    companion object {
        /**
         * Read from the launching intent in three places; when absent, orEmpty turns it into an
         * empty string. It is also reused as a bundle key for the rename screen.
         */
        const val EXTRA_LOAN_ID = "loan_id"
        /**
         * Key of the bundle handed to ChangeLoanNameActivity, which carries the current name and
         * the loan id.
         */
        const val LOAN_DATA = "loan_data"
        const val LOAN_NAME_KEY = "loan_name"
        /**
         * Serves both as the boolean extra read from the rename result and as the message key
         * passed to showMessage.
         */
        private const val MESSAGE_LOAN_NAME_UPDATED_KEY = "loan_name_updated"
    }

    private val manageLoanViewModel by viewModel<ManageLoanViewModel>()

    /**
     * Registered as a property initializer, so registration happens during construction, before
     * the activity reaches STARTED as the Activity Result API requires.
     */
    private val activityResultLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onChangeNameResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached before either request starts. The combined observer waits until
        // both results are present, so their arrival order does not matter.
        observeViewModel()
        loadLoanOptions()
        manageLoanViewModel.fetchScreenJson(this)
    }
    /**
     * Clears the drawn content and refetches loan options when the user returns, for example after
     * a rename. The screen definition is not refetched here.
     */
    override fun onRestart() {
        super.onRestart()
        blurContainer?.removeAllViews()
        loadLoanOptions()
    }

    private fun onChangeNameResult(result: ActivityResult) {
        // A cancelled result, a missing intent, or a false or missing flag all end without a
        // message.
        if (result.resultCode != RESULT_OK) return
        val data = result.data ?: return
        val nameUpdated = data.getBooleanExtra(MESSAGE_LOAN_NAME_UPDATED_KEY, false)
        if (nameUpdated) {
            showMessage(PACKAGE.BANKING, MESSAGE_LOAN_NAME_UPDATED_KEY)
        }
    }

    private fun observeViewModel() {
        manageLoanViewModel.loanOptionsMediator.observe(this) { (loansData, screenData) ->
            if (loansData is Resource<*>) {
                // A response whose data is not LoansResponseData, or a missing screen, skips
                // rendering, and the loader stays visible.
                val loansResponse = loansData.data as? LoansResponseData ?: return@observe
                val lowCodeScreen = screenData ?: return@observe
                val loan = loansResponse.toLoan()
                // Feature values are converted to strings before being matched against the screen
                // definition.
                val filteredScreen = manageLoanViewModel.filterAllowedScreen(
                    lowCodeScreen,
                    loan.allowedProductFeatures.map { it.toString() },
                )
                renderScreen(filteredScreen, loan)
            }
        }

        manageLoanViewModel.sbsExceptionEvent.observe(this) { exception ->
            setLoadingVisible(false)
            handleError(exception as? SBSFoundationException, PACKAGE.BANKING)
        }

        observeDocument()
        observeDocumentContent()
    }

    private fun renderScreen(screenDTO: SBSScreenViewDTO, loan: Loan) {
        // Row taps in the generated views are routed through rowTapHandler for this loan.
        val dataProvider = ManageLoanDataProvider(rowTapHandler(loan), loan)
        val viewModelFactory = BankingViewModelFactory(this, dataProvider)

        header?.let { header ->
            HeaderModel(PACKAGE.BANKING, header, this, screenDTO.header).render()
            setupHeader()
        }

        // Removes previous views so a re-render, such as after onRestart, does not stack duplicate
        // content.
        blurContainer?.removeAllViews()
        // The leading space depends only on the alert list being non-null, so an empty list still
        // adds it.
        if (loan.alerts != null) {
            addToContent(createDefaultSpace())
        }
        addAlertPanels(loan)

        // Each generated view gets its own space before it.
        viewModelFactory.createViews(screenDTO.contents).forEach {
            addToContent(createDefaultSpace())
            addToContent(it)
        }
        // Hides the loader shown by loadLoanOptions once content is in place.
        setLoadingVisible(false)
    }

    private fun addAlertPanels(loan: Loan) {
        // filterIsInstance drops null and non-Alert entries. Alerts whose type matches no panel
        // type are skipped.
        loan.alerts?.filterIsInstance<Alert>()?.forEach { alertModel ->
            SBSInformationPanel.PanelType.fromName(alertModel.type)?.let { panelType ->
                addToContent(
                    SBSInformationPanel(this).apply {
                        configure(
                            text = LocalizationUtils.getStringFromSection(
                                packageType = PACKAGE.BANKING,
                                string = alertModel.code.lowercase(),
                                list = "alerts",
                            ),
                            panelType = panelType,
                            buttonText = manageLoanViewModel.resolveActionRoute(alertModel.action),
                        )
                        // A tap handler is wired only when the alert carries an action.
                        alertModel.action?.let { actionName ->
                            setButtonAction(::onAlertTapped, actionName)
                        }
                        tag = 1
                    },
                )
            }
        }
    }

    /**
     * Only a String tag is treated as an action name; any other tag makes the tap do nothing.
     */
    private fun onAlertTapped(view: View?) {
        (view?.tag as? String)?.let { handleAction(it) }
    }

    private fun handleAction(action: String) {
        // Contact Us actions open the flyout instead of a new screen
        if (action == ACTION.CONTACT_US_SCREEN.actionName ||
            action == FoundationActions.ALERT_CONTACT_US.actionName
        ) {
            // Runs in lifecycleScope, so the work is tied to this activity's lifecycle.
            lifecycleScope.launch {
                ContactUsFlyout.showFlyout(this@ManageLoanActivity, supportFragmentManager)
            }
            return
        }
        // When RoutingActionIntent returns no intent, the action is silently ignored.
        RoutingActionIntent.getIntent(this, action)?.let(::startActivity)
    }

    private fun routeAction(
        action: String?,
        documentModel: DocumentPreviewModel? = null,
    ) {
        // A null action, for example a row with no subtitle, does nothing.
        action ?: return
        RoutingActionIntent.getIntent(this, action)?.apply {
            // The preview model rides along under "extra_preview_model". It is null for routes
            // coming from rows.
            putExtra("extra_preview_model", documentModel)
        }
            ?.let(::startActivity)
    }

    /**
     * First step of the payment schedule chain; its result arrives in observeDocument.
     */
    private fun loadLoanDetails() {
        val loanId = intent.getStringExtra(EXTRA_LOAN_ID).orEmpty()
        manageLoanViewModel.loadLoanDetails(this, loanId, baseViewModel.sbsExceptionEvent)
    }

    private fun loadLoanOptions() {
        // The loader is hidden by renderScreen or by the exception observer.
        setLoadingVisible(true)
        val loanId = intent.getStringExtra(EXTRA_LOAN_ID).orEmpty()
        manageLoanViewModel.fetchLoanOptions(this, loanId)
    }

    private fun observeDocumentContent() {
        (manageLoanViewModel.paymentScheduleLiveData as MutableLiveData<Resource<ResponseBody>>).observeWithCallbacks(
            this,
            {
                // Writes the downloaded body into cacheDir, using the app label as a naming input.
                // On success, the file's Uri opens the document preview screen.
                manageLoanViewModel.savePdfFile(
                    it,
                    cacheDir,
                    applicationInfo.loadLabel(packageManager).toString(),
                    onSuccess = { file ->
                        routeAction(
                            ACTION.DOCUMENT_PREVIEW.actionName,
                            DocumentPreviewModel(
                                Uri.fromFile(file),
                                true,
                                R.raw.banking_document_preview,
                                "loan_payment_schedule_preview",
                            ),
                        )
                    },
                    // A failed save shows the error screen rather than nothing.
                    onError = { handleError(SBSFoundationException(0, SBSFoundationException.ACTION.NONE), PACKAGE.BANKING) },
                )
            },
            onLoading = { setLoadingVisible(true) },
            onFinishLoading = { setLoadingVisible(false) },
            onGenericError = genericErrorHandler(),
            onOfflineError = genericErrorHandler(),
        )
    }

    /**
     * Second step: a loaded document reference with an id triggers the PDF download. A missing
     * reference or id stops the chain silently.
     */
    private fun observeDocument() {
        (manageLoanViewModel.loanDetailsLiveData as MutableLiveData<Resource<DocumentReferenceData>>).observeWithCallbacks(
            this,
            onLoaded = {
                it?.documentReference?.id?.let { documentId ->
                    val loanId = intent.getStringExtra(EXTRA_LOAN_ID).orEmpty()
                    // The download's result arrives in observeDocumentContent.
                    manageLoanViewModel.downloadPaymentSchedule(this, loanId, documentId, baseViewModel.sbsExceptionEvent)
                }
            },
            onLoading = { setLoadingVisible(true) },
            onFinishLoading = { setLoadingVisible(false) },
            onGenericError = genericErrorHandler(),
            onOfflineError = genericErrorHandler(),
        )
    }

    /**
     * Throwables that are not SBSFoundationException are ignored, so those failures show nothing.
     */
    private fun genericErrorHandler(): (Throwable?) -> Unit = { throwable ->
        (throwable as? SBSFoundationException)?.let {
            handleError(it, PACKAGE.BANKING)
        }
    }

    /**
     * Dispatches on the row subtitle, which holds an action name.
     */
    private fun rowTapHandler(loan: Loan): (row: RowDetail, position: Int) -> Unit {
        return { row: RowDetail, position: Int ->
            when (row.subtitle) {
                ACTION.VIEW_PAYMENT_SCHEDULE.actionName -> loadLoanDetails()

                ACTION.CHANGE_LOAN_NAME.actionName -> {
                    // Name and id are nested in a bundle under LOAN_DATA rather than placed as
                    // top-level extras.
                    val intent = Intent(this, ChangeLoanNameActivity::class.java).apply {
                        val bundle = Bundle()
                        bundle.putString(LOAN_NAME_KEY, loan.customerProductName)
                        bundle.putString(EXTRA_LOAN_ID, loan.id)
                        putExtra(LOAN_DATA, bundle)
                    }
                    // Launched through the registered launcher, so the outcome returns to
                    // onChangeNameResult.
                    activityResultLauncher.launch(intent)
                }

                else -> routeAction(row.subtitle)
            }
        }
    }
}
