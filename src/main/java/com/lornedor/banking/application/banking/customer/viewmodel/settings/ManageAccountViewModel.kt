/*
 * Backs a manage-account settings screen by handing document, account-detail and account-state
 * requests to the AccountController, which fills this view model's LiveData. It also turns the
 * controller's current account into UI choices: which panels to show, which message key to use and
 * which panel style applies. A downloaded document body is written on the IO dispatcher into a
 * subfolder of the given cache directory, and the caller hears back through optional callbacks.
 * The state-based answers read accountController.account on each call, so they follow whatever
 * account the controller holds at that moment.
 */
package com.lornedor.banking.application.banking.customer.viewmodel.settings

import android.content.Context
import android.content.Intent
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.foundation.data.network.entity.Resource
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.controller.buildAccountGoalIntent
import com.lornedor.banking.core.banking.accounts.controller.loadDocumentContent
import com.lornedor.banking.core.banking.accounts.controller.loadDocumentReference
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.isOutOfSync
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.parseAccountState
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.base.BaseViewModelFactory
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.utils.SBSLogger
import java.io.File
import java.io.FileOutputStream
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.ResponseBody

class ManageAccountViewModel(
    accountController: AccountController,
    private val sessionController: SessionController
) : ViewModel() {

    var accountController: AccountController = accountController
        private set

    private val accountLiveData = MutableLiveData<Resource<Account>>()
    /**
     * Read-only view of accountLiveData, returned by getAccountData so callers can observe the
     * result but cannot post to it.
     */
    private val accountDataView: LiveData<Resource<Account>> = accountLiveData
    val detailsLiveData = MutableLiveData<Resource<Any>>()

    val detailsLiveDataProperty: MutableLiveData<Resource<Any>> get() = detailsLiveData
    val sessionControllerProperty: SessionController get() = sessionController

    private val ioDispatcher: CoroutineDispatcher by lazy { Dispatchers.IO }

    fun loadDocument(
        owner: LifecycleOwner,
        accountId: String,
        documentId: String
    ) {
        // Passes detailsLiveData as the result target and the shared BaseViewModelFactory.liveData
        // as the single-event channel; what gets posted is up to the controller extension.
        accountController.loadDocumentContent(
            owner = owner,
            accountId = accountId,
            documentId = documentId,
            singleLiveEvent = BaseViewModelFactory.liveData,
            liveData = detailsLiveData
        )
    }

    fun openDocument(
        body: ResponseBody?,
        cacheDir: File,
        fileName: String,
        onSuccess: ((File) -> Unit)? = null,
        onError: ((Exception) -> Unit)? = null
    ) {
        // A null body launches nothing and reports a NullPointerException to onError through the
        // elvis branch instead.
        body?.let { responseBody ->
            viewModelScope.launch {
                try {
                    val file = withContext(ioDispatcher) {
                        val dir = File(cacheDir, "deletableDir")
                        // The folder is created only when missing; if creation fails the block
                        // yields null, so neither onSuccess nor onError runs.
                        if (!dir.exists() && !dir.mkdir()) {
                            SBSLogger.error(
                                "ManageAccountActivity",
                                "Failed to create directory"
                            )
                            return@withContext null // Exit early on failure
                        }

                        // Both streams are closed by use even when copying throws, and
                        // FileOutputStream overwrites any earlier file with the same name in that
                        // folder.
                        responseBody.byteStream().use { inputStream ->
                            val futureStudioFile = File(dir.path, fileName)
                            FileOutputStream(futureStudioFile).use { outputStream ->
                                inputStream.copyTo(outputStream)
                            }
                            futureStudioFile
                        }
                    }
                    // The callbacks run after withContext returns, so they run in viewModelScope's
                    // context rather than on the IO dispatcher.
                    file?.let {
                        onSuccess?.invoke(it)
                    }
                } catch (e: Exception) {
                    onError?.invoke(e)
                }
            }
        } ?: onError?.invoke(NullPointerException("ResponseBody is null"))
    }

    fun createNavigationIntent(
        currentAccount: Account?,
        context: Context
    ): Intent? {
        // A null account gives a null intent. An account with an unsaved goal is tried first, then
        // one with an unremoved goal; a null match is still passed to buildAccountGoalIntent.
        return currentAccount?.let {
            val accountGoal = accountController.findAccountWithGoalNotSaved(listOf(it))
                ?: accountController.findAccountWithGoalNotRemoved(listOf(it))

            accountController.buildAccountGoalIntent(accountGoal, context)
        }
    }

    private fun isPendingOrBlocked() =
        account?.parseAccountState().let {
           it == AccountExtensions.AccountStateType.PENDING_CLOSURE ||
             it == AccountExtensions.AccountStateType.PENDING ||
             it == AccountExtensions.AccountStateType.BLOCKED
        }

    val panelLiveData = MutableLiveData<Resource<Any>>()

    /**
     * Not cached: each read asks the controller again.
     */
    val account: Account? get() = accountController.account

    fun getAccountDetails(accountId: String, lifecycleOwner: LifecycleOwner) {
        viewModelScope.launch {
            accountController.fetchAccountDetails(
                accountId,
                accountLiveData,
                lifecycleOwner
            )
        }
    }

    fun getPanelIds(): List<String> {
        val account = account
        // Out-of-sync is checked first, so an account that is both out of sync and blocked gets
        // only "account-state-panel"; a pending or blocked account gets only the error panel; any
        // other case, including no account, gets both.
        return when {
            account != null && account.isOutOfSync() -> listOf("account-state-panel")
            isPendingOrBlocked() -> listOf("account-out-of-sync-error-panel")
            else -> listOf("account-out-of-sync-error-panel", "account-state-panel")
        }
    }

    fun getAccountData(): LiveData<Resource<Account>> = accountDataView

    fun getStateMessageKey(): String {
        val account = account
        // For a BLOCKED account this builds "accounts_management_state_blocked"; with no account
        // it would hold the text "null", but the when below then returns "".
        val accountState = account?.parseAccountState().toString().lowercase()
        val stateMessageKey = "accounts_management_state_$accountState"

        // Only the pending-closure, pending and blocked states return the key; every other state,
        // and a missing account, returns an empty string.
        return when (account?.parseAccountState()) {
            AccountExtensions.AccountStateType.PENDING_CLOSURE,
            AccountExtensions.AccountStateType.PENDING,
            AccountExtensions.AccountStateType.BLOCKED -> stateMessageKey
            else -> ""
        }
    }

    fun loadAccountState(owner: LifecycleOwner, accountId: String) {
        accountController.loadDocumentReference(
            owner = owner,
            id = accountId,
            singleLiveEvent = BaseViewModelFactory.liveData,
            liveData = panelLiveData
        )
    }

    val panelType: SBSInformationPanel.PanelType
        get() {
            return when {
                // Only a BLOCKED account gets WARNING; every other state, and a missing account,
                // falls back to INFORMATION.
                account?.parseAccountState() == AccountExtensions.AccountStateType.BLOCKED -> SBSInformationPanel.PanelType.WARNING
                else -> SBSInformationPanel.PanelType.INFORMATION
            }
        }

    companion object
}
