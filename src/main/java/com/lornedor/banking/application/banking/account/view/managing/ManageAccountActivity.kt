/*
 * Shows the manage-account screen, built from a low-code layout and the current account. loadData
 * starts parsing the layout in the background and observes account data; each emission waits for
 * the layout, then builds the views and header. Menu clicks either open another screen by intent
 * or, for proof of account, start a chain: the account state loads, then the document, which is
 * saved to the cache directory and opened in a preview screen. The observers are registered once
 * in onCreate, and each onResume clears the views and requests the account again, so every resume
 * rebuilds the screen.
 */
package com.lornedor.banking.application.banking.account.view.managing

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.viewmodel.AccountGoalViewModel
import com.lornedor.banking.application.banking.customer.viewmodel.settings.ManageAccountViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.copyToClipboard
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountDataProvider
import com.lornedor.banking.core.banking.accounts.controller.ManageAccountDataProvider
import com.lornedor.banking.core.banking.accounts.entities.DocumentPreviewModel
import com.lornedor.banking.core.banking.accounts.api.networkentities.DocumentReferenceData
import okhttp3.ResponseBody
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.accounts.mapper.toCustomAccountGoal
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Manage account
 * Screen built from the low-code configuration
 */
class ManageAccountActivity : MainActivity() {
    /**
     * Koin resolves this view model; it holds the current account and the live data that the
     * observers below react to.
     */
    private val manageAccountViewModel: ManageAccountViewModel by viewModel()

    /**
     * State pair used by [ManageAccountDataProvider]
     */
    private fun panelState() = if (manageAccountViewModel.getPanelIds().contains("account-state-panel")) {
        // When the layout already includes the account-state panel, no state message or panel type
        // is passed on to the data provider.
        null to null
    } else {
        // Otherwise the message key and panel type come from the view model, so the provider can
        // show them itself.
        manageAccountViewModel.getStateMessageKey() to manageAccountViewModel.panelType
    }

    /**
     * Reports the error and then closes the activity, so a failed account load never leaves an
     * empty screen.
     */
    private fun onLoadError(status: Resource.STATUS, exception: SBSFoundationException) {
        handleError(exception, LowCodeController.PACKAGE.BANKING, status)
        finish()
    }

    private fun loadData() {
        // Everything runs in the view model's scope, so it is cancelled when that view model is
        // cleared.
        manageAccountViewModel.viewModelScope.launch {
            // Started with async so the layout is parsed while the account request runs. Later
            // awaits return the finished result at once, so refreshes on resume reuse the same
            // layout.
            val contentComponent = async {
                BankingLowcodeHelper.loadScreen(
                    R.raw.banking_manage_account,
                    "manage_account",
                    this@ManageAccountActivity,
                    manageAccountViewModel.getPanelIds()
                )
            }
            // Bound to the activity lifecycle. Every emission, including those caused by
            // refreshAccount on each resume, rebuilds the screen.
            manageAccountViewModel.getAccountData().observe(this@ManageAccountActivity) {
                manageAccountViewModel.viewModelScope.launch {
                    val contents = contentComponent.await()
                    setLoadingVisible(false)
                    // The container is shown before the error and data checks. An error does not
                    // stop the data branch: if data is also present, the screen is still built
                    // while the activity finishes.
                    blurContainer?.visibility = View.VISIBLE
                    (it.error as? SBSFoundationException)?.let { exception ->
                        onLoadError(it.status, exception)
                    }
                    // With no data, only the loading indicator is hidden.
                    it.data?.run {
                        onAccountDetailsFetched(this, contents)
                    }
                }
            }
            // The live data is cast to its mutable, typed form so observeWithCallbacks can be
            // used; this holds only if the view model really stores that type.
            @Suppress("UNCHECKED_CAST")
            (manageAccountViewModel.panelLiveData as MutableLiveData<Resource<DocumentReferenceData>>).observeWithCallbacks(
                this@ManageAccountActivity,
                onLoaded = {
                    manageAccountViewModel.account?.run {
                        // Both the account id and the document reference id are required. If
                        // either is null, no document is requested and the proof-of-account chain
                        // stops here.
                        val accountId = id ?: return@run
                        val documentId = it?.documentReference?.id ?: return@run
                        // Second step of the chain started by navigate. Its result arrives through
                        // detailsLiveData below.
                        manageAccountViewModel.loadDocument(
                            this@ManageAccountActivity,
                            accountId,
                            documentId
                        )
                    }
                },
                onLoading = { setLoadingVisible(true) },
                onFinishLoading = { setLoadingVisible(false) },
                onGenericError = genericErrorHandler(),
                onOfflineError = { error -> error?.let(getErrorHandler(LowCodeController.PACKAGE.BANKING)) }
            )

            // Final step: the downloaded body is written under cacheDir with the name from
            // proofOfAccountFileName, then shown.
            @Suppress("UNCHECKED_CAST")
            (manageAccountViewModel.detailsLiveData as MutableLiveData<Resource<ResponseBody>>).observeWithCallbacks(
                this@ManageAccountActivity,
                onLoaded = {
                    manageAccountViewModel.openDocument(
                        it,
                        cacheDir,
                        proofOfAccountFileName(this@ManageAccountActivity),
                        { file ->
                        RoutingActionIntent.buildIntentForAction(
                            this@ManageAccountActivity,
                            RoutingActionIntent.ACTION.DOCUMENT_PREVIEW
                        )?.apply {
                            // The preview receives the saved file's URI and the raw layout and
                            // screen name it should render.
                            putExtra(
                                "extra_preview_model",
                                DocumentPreviewModel(
                                    Uri.fromFile(file),
                                    true,
                                    R.raw.banking_document_preview,
                                    "document_preview"
                                )
                            )
                            // Runs only when buildIntentForAction returns an intent; otherwise the
                            // saved file is not shown.
                            startActivity(this)
                        }
                        },
                        // A failed save shows the error screen rather than nothing.
                        { handleError(SBSFoundationException(0, SBSFoundationException.ACTION.NONE), LowCodeController.PACKAGE.BANKING) }
                    )
                },
                onLoading = { setLoadingVisible(true) },
                onFinishLoading = { setLoadingVisible(false) },
                onGenericError = genericErrorHandler(),
                onOfflineError = { error -> error?.let(getErrorHandler(LowCodeController.PACKAGE.BANKING)) }
            )
        }
    }

    /**
     * Does nothing unless the view model has an account with an id and the menu item has a
     * reference.
     */
    private fun navigate(menu: SBSNavigationElementDTO) {
        manageAccountViewModel.account?.run {
            val accountId = id ?: return@run
            val actionRef = menu.reference ?: return@run
            // When an intent exists for the reference, extras are added by action and the screen
            // is started. Actions not listed get no extras.
            RoutingActionIntent.getIntent(this@ManageAccountActivity, actionRef)?.run {
                when (actionRef) {
                    RoutingActionIntent.ACTION.START_PAYMENT.actionName,
                    RoutingActionIntent.ACTION.CARD_OVERVIEW.actionName,
                    RoutingActionIntent.ACTION.CHANGE_ACCOUNT_NAME.actionName,
                    RoutingActionIntent.ACTION.ACCOUNT_STATEMENTS.actionName,
                    RoutingActionIntent.ACTION.FUTURE_TRANSFERS_SCREEN.actionName -> {
                        // Marks these screens as opened from manage account.
                        putExtra("key_from_manage_account", true)
                    }
                    RoutingActionIntent.ACTION.SAVINGS_GOAL.actionName -> {
                        // Passes the account id and the mapped savings goal, which is null when
                        // the account has no goal.
                        val data = AccountGoalViewModel.AccountGoalViewData(
                            accountId,
                            manageAccountViewModel.account?.let { with(AccountExtensions) { it.savingsGoal } }
                                ?.toCustomAccountGoal()
                        )
                        putExtra("key_account_goal", data)
                    }
                }
                startActivity(this)
            } ?: run {
                // With no intent, only proof of account is handled; it starts the account-state
                // request. Any other unknown reference is ignored.
                if (actionRef == RoutingActionIntent.ACTION.PROOF_OF_ACCOUNT.actionName) {
                    manageAccountViewModel.loadAccountState(this@ManageAccountActivity, accountId)
                }
            }
        }
    }

    private fun onAccountDetailsFetched(account: Account, contents: SBSScreenViewDTO?) {
        // Reads the panel state again on each rebuild, so it follows the view model's current
        // values.
        val (stateMessage, stateInfoPanelType) = panelState()
        // Wraps the account with the session user id. Icon taps copy the item's text, and only
        // navigation elements are routed.
        ManageAccountDataProvider(
            AccountDataProvider(
                account,
                manageAccountViewModel.sessionControllerProperty.userId
            ),
            iconClicked = { copyToClipboard(it.toString()) },
            bottomLabelClicked = null,
            itemClick = { (it as? SBSNavigationElementDTO)?.let(::navigate) },
            manageAccountStateInfoPanelText = stateMessage,
            manageAccountStateInfoPanelType = stateInfoPanelType
        ).run {
            BankingViewModelFactory(this@ManageAccountActivity, this).run {
                contents?.contents?.run {
                    // Old views are removed only when the layout has contents, so a rebuild never
                    // adds a second copy.
                    blurContainer?.removeAllViews()
                    createViews(this).forEach {
                        addScreenView(it)
                    }
                }
            }
        }
        // The header is always attached when present, but it is rendered only when the layout
        // defines one.
        header?.also {
            attachHeader(it)
            contents?.header?.run {
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING,
                    it,
                    it.context,
                    this
                ).render()
                setupHeader()
            }
        }

        // After each build, if the view model returns an intent for this account, that screen
        // starts at once.
        manageAccountViewModel.createNavigationIntent(manageAccountViewModel.account, this)?.run {
            startActivity(this)
        }
    }

    /**
     * Errors that are not SBSFoundationException are ignored here.
     */
    private fun genericErrorHandler(): (Throwable?) -> Unit = {
        (it as? SBSFoundationException)?.run {
            handleError(this, LowCodeController.PACKAGE.BANKING)
        }
    }

    private fun refreshAccount() {
        // When no account id is known yet, no request is made.
        manageAccountViewModel.account?.id?.run {
            manageAccountViewModel.getAccountDetails(this, this@ManageAccountActivity)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Called only here, so the observers are registered once per activity instance.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        trackEvent("manage_account")
        // The loading indicator shows until the account observer hides it after the refreshed data
        // arrives.
        setLoadingVisible(true)
        blurContainer?.removeAllViews()
        refreshAccount()
    }

    companion object {
        /**
         * File name of the proof-of-account document, prefixed with the application label when there is one
         */
        fun proofOfAccountFileName(context: Context): String {
            // For example, label "App" gives "App_proof-of-account.pdf", and an empty label gives
            // "proof-of-account.pdf".
            val filename = "proof-of-account.pdf"
            val appLabel = context.applicationInfo.loadLabel(context.packageManager)
            return if (appLabel.isEmpty()) filename else "${appLabel}_$filename"
        }
    }
}
