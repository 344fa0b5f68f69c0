/*
 * Lets the user pick one account from a list passed in the launching intent and hands the choice
 * back to the caller as an activity result. onCreate reads the list, an optional preselected
 * account and a from/to marker. loadContent then loads a low-code screen description and passes
 * it, with the accounts, to initUI. initUI wires an AccountSelectionDataProvider, whose selection
 * callback updates selectedAccount and whose action callback is confirmButton, and builds the
 * views. contentLoaded is shared between initUI and onResume to control the loading indicator.
 */
package com.lornedor.banking.application.banking.transfer.view.accountselection

import android.content.Intent
import android.os.Build
import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.coroutineScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.transfer.controller.AccountSelectionDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

class AccountSelectionActivity : MainActivity() {
    /**
     * Given to the data provider as shared state; this class itself neither reads nor writes it.
     */
    private val selectionData = MutableLiveData<String>()
    private var accountList: List<Account>? = null
    private var preselectedAccount: Account? = null
    private var selectedAccount: Account? = null
    /**
     * Only the value "from" selects the from-title; any other value selects the to-title. It is
     * returned unchanged in the result.
     */
    private var fromOrTo: String? = null
    private var contentLoaded = false

    /**
     * Action callback for the generated views. ACCOUNT_SELECTED returns the account number and
     * fromOrTo, then finishes; with no selected account nothing happens and the screen stays open.
     * Any other action is resolved by RoutingActionIntent and started only if an intent comes
     * back.
     */
    private fun confirmButton(action: String) {
        if (action == RoutingActionIntent.ACTION.ACCOUNT_SELECTED.actionName) {
            selectedAccount?.let { account ->
                val intent = Intent()
                intent.putExtra("key_selected_account", account.accountNo)
                intent.putExtra("key_from_or_to", fromOrTo)
                setResult(RESULT_OK, intent)
                finish()
            }
        } else {
            val intent = RoutingActionIntent.getIntent(this, action)
            intent?.let { startActivity(it) }
        }
    }

    private fun headerTitleFor(fromOrTo: String): String {
        return if (fromOrTo == "from")
            BankingLowcodeHelper.localizeText("payments_account_selection_from")
        else
            BankingLowcodeHelper.localizeText("payments_account_selection_to")
    }

    private fun initUI(list: List<Account>?, screen: SBSScreenViewDTO?) {
        val provider = AccountSelectionDataProvider(
            list.orEmpty(),
            { info ->
                if (info is AccountSelectionDataProvider.AccountSelectionDetails)
                    selectedAccount = info.account
            },
            selectionData,
            ::confirmButton
        )

        val factory = BankingViewModelFactory(this, provider)

        header?.let { header ->
            setHeader(header)
            // The low-code header is bound first, so the from/to title set after it is the last
            // title written.
            screen?.header?.let { headerDto ->
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING, header,
                    header.context, headerDto, null, false
                ).bind()
                setupHeader()
            }
            fromOrTo?.let { header.setTitleText(headerTitleFor(it)) }
        }

        screen?.contents?.let {
            // Old content is cleared so that a repeated initUI does not stack views; each
            // generated view is followed by a spacer.
            blurContainer?.removeAllViews()
            factory.createViews(it).forEach { view ->
                addToContent(view)
                addToContent(createSpace())
            }
        }

        screen?.bottomElements?.let {
            bottomLayout?.removeAllViews()
            factory.createViews(it).forEach { view -> addBottomView(view) }
        }

        // Set before hiding the indicator so a later onResume does not show it again.
        contentLoaded = true
        setLoadingVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val extras = intent.extras
        if (extras != null) {
            // From API 33 the typed overload is used; the list is requested as plain Serializable
            // because a generic List class cannot be passed there.
            val listExtra = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra(
                    "key_account_list",
                    java.io.Serializable::class.java
                )
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("key_account_list")
            }
            // A missing extra or one of another type leaves accountList null, which loadContent
            // turns into an empty list.
            if (listExtra is List<*>) {
                @Suppress("UNCHECKED_CAST")
                accountList = listExtra as List<Account>
            }
            preselectedAccount = intent.getSerializableExtraCompat(
                "key_account_preselected",
                Account::class.java
            )
            // Starting from the preselected account means confirming without tapping returns that
            // account, or nothing if none was passed.
            selectedAccount = preselectedAccount
            fromOrTo = intent.extras?.getString("key_from_or_to")
        }
        loadContent()
    }

    private fun loadContent() {
        lifecycle.coroutineScope.launch {
            // The load runs in a child coroutine of the lifecycle scope; await suspends until it
            // completes, and if the lifecycle is destroyed first, initUI never runs.
            val contentLoader = async {
                BankingLowcodeHelper.loadScreen(
                    R.raw.account_selection,
                    "account_selection", this@AccountSelectionActivity
                )
            }
            val accounts = accountList ?: emptyList()
            initUI(accounts, contentLoader.await())
        }
    }

    override fun onResume() {
        super.onResume()
        // The loading indicator is shown on resume until initUI has run, and hidden at its end.
        if (!contentLoaded) setLoadingVisible(true)
    }

    companion object {}
}
