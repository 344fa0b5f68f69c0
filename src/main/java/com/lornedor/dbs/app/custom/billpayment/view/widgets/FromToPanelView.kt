/*
 * Shows the bill-payment "from account / to invoice" panel inside a low-code screen. When
 * attached, it asks the shared view model to load accounts. Once a list arrives, it reads the
 * biller and invoices from the screen details, picks the first account and the first invoice, and
 * builds a FromToPanel styled from the JSON props. Tapping a panel opens an account or invoice
 * selector through the host ExternalLowCodeActivity, with this view registered as the result
 * listener. onActivityResult then updates the chosen account or invoice in place. populateAccounts
 * must run before any selection result arrives, because fromToPanel and fromAccounts are lateinit
 * and are first set there.
 */
package com.lornedor.dbs.app.custom.billpayment.view.widgets

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.findViewTreeViewModelStoreOwner
import com.anbesabank.anbesaplus.R
import com.google.gson.Gson
import com.lornedor.banking.application.banking.designElements.FromToPanel
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.entities.lowcode.FromToPanelProps
import com.lornedor.dbs.app.custom.billpayment.entities.Biller
import com.lornedor.dbs.app.custom.billpayment.entities.InvoiceDetails
import com.lornedor.dbs.app.custom.billpayment.entities.LIBAccountData
import com.lornedor.dbs.app.custom.billpayment.view.PayBillConfirmationActivity
import com.lornedor.dbs.app.custom.billpayment.view.SelectInvoiceActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.lowcode.custom.extensibility.ScreenDetailsProvider
import com.lornedor.foundation.lowcode.extensibility.ActivityResultListener
import com.lornedor.foundation.lowcode.extensibility.ExternalLowCodeActivity
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.LinearLayoutWidget
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import java.io.Serializable

@SuppressLint("ViewConstructor")
class FromToPanelView(
    dto: SBSDesignElementDTO,
    context: Context,
    val data: ViewModelFactory.ScreenDataProvider
) : LinearLayoutWidget(context),
    ActivityResultListener {

    /**
     * Parsed once at construction from the design element's JSON props, and reused on every
     * rebuild of the panel.
     */
    private val props: FromToPanelProps = Gson().fromJson(dto.props, FromToPanelProps::class.java)
    /**
     * The chosen source account: the first loaded account, later replaced by setFromAccount.
     * FromToPanelWidget.getValue reads it.
     */
    var accountFrom: LIBAccountData? = null
    /**
     * Replaced by the screen details' "invoices" list when one is present; otherwise it stays
     * empty.
     */
    private var invoices = arrayListOf<InvoiceDetails?>()
    private lateinit var fromToPanel: FromToPanel
    /**
     * The first invoice after each load, or the one returned by SelectInvoiceActivity. It is null
     * when there are no invoices.
     */
    var selectedInvoice: InvoiceDetails? = null
    var biller: Biller? = null


    /**
     * Resolved from the view tree's store owner, so it must first be used after attach; the `!!`
     * throws if there is no owner. Views under the same owner share this instance and its accounts
     * LiveData.
     */
    private val viewModel by lazy {
        ViewModelProvider(findViewTreeViewModelStoreOwner()!!)[FromToPanelWidgetViewModel::class.java]
    }

    /**
     * Set only in populateAccounts; setFromAccount and getFilteredList throw if they run before
     * it.
     */
    private lateinit var fromAccounts: List<LIBAccountData>

    /**
     * One observer for the view's whole life, so observing again on a later attach adds no second
     * one.
     */
    private val accountsObserver = Observer<List<LIBAccountData>> { populateAccounts(it) }

    init {
        orientation = VERTICAL

    }

    private fun formatAccountAmount(account: LIBAccountData): String =
        account.availableAmount.formatAmount(true) ?: ""

    /**
     * Each attach shows the loader and starts a fresh load, so detaching and reattaching refreshes
     * the token and fetches the accounts again.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        (context as? PayBillConfirmationActivity)?.setLoadingVisible(true)

        // Observing after starting the load is harmless: LiveData first replays any list already
        // held, then delivers the new one, and each delivery rebuilds the panel.
        viewModel.loadAccounts()
        observeAccounts()
    }

    private fun observeAccounts() {
        // Delivery happens only while the lifecycle owner is at least STARTED. Re-adding the same
        // observer with the same owner is ignored by LiveData.
        viewModel.accounts.observe(findViewTreeLifecycleOwner()!!, accountsObserver)
    }

    /**
     * Every delivery hides the loader, refreshes the biller and invoices, resets the selection to
     * the first items and rebuilds the panel.
     */
    private fun populateAccounts(accounts: List<LIBAccountData>) {
        (context as? PayBillConfirmationActivity)?.setLoadingVisible(false)

        // With no accounts the panel cannot show a source, so a PayBillConfirmationActivity host
        // shows a default error and closes.
        if (accounts.isEmpty()) {
            (context as? PayBillConfirmationActivity)?.showError(
                SBSErrorActivity.SBSErrorModel()
            )
            (context as? PayBillConfirmationActivity)?.finish()
            return
        }

        (data as? ScreenDetailsProvider)?.let { details ->
            biller = details.details["biller"] as Biller?
            (details.details["invoices"] as ArrayList<InvoiceDetails?>?)?.let { invoices = it }
                ?: arrayListOf<InvoiceDetails?>()
            // For example, an invoices list of [A, B] selects A, and an empty list selects null.
            selectedInvoice = invoices.firstOrNull()
        }

        fromAccounts = accounts
        accountFrom = accounts.firstOrNull()

        // The list is passed in explicitly, though it equals fromAccounts set just above.
        setViewBody(accounts)

    }

    /**
     * Builds a brand-new FromToPanel each time, which replaces the previous one, so earlier
     * listeners and texts do not carry over.
     */
    private fun setViewBody(fromAccounts: List<LIBAccountData>) {
        // Create FromToPanel instance
        fromToPanel = FromToPanel(context, null)

        fromToPanel.setFromText(BankingLowcodeHelper.localizeText(props.fromTitle))
        fromToPanel.setToText(BankingLowcodeHelper.localizeText(props.toTitle))

        fromToPanel.setFromPanelContentDesc(R.string.locator_from_account_panel)
        fromToPanel.setToPanelContentDesc(R.string.locator_to_account_panel)

        // The source is selectable only with more than one account. With exactly one, the panel
        // gets a dark theme and no click listener, because there is nothing to switch to.
        if (fromAccounts.size > 1) {
            props.fromItemTemplate.rightIcon?.let {
                fromToPanel.setFromIcon(it)
            }
            fromToPanel.fromPanel.setOnClickListener {
                launchAccountSelector("from", fromToPanel.context)
            }

            fromToPanel.setFromPanelTheme("light")
        } else {
            fromToPanel.fromPanel.setOnClickListener(null)
            fromToPanel.setFromPanelTheme(
                "dark"
            )
        }

        // With one invoice or none, no listener is set and no "to" theme is applied.
        if (invoices.size > 1) {
            props.toItemTemplateAccount.rightIcon?.let {
                fromToPanel.setToIcon(it, true)
            }

            // Listen to ToPanel clicks
            fromToPanel.setOnClickListener {
                launchAccountSelector("to", fromToPanel.context)
            }
            fromToPanel.setToPanelTheme("light")
        }
        // Only an explicit false triggers this; a null editable keeps the themes chosen above.
        // Because it runs last, it overrides the light themes.
        if (props.editable == false) {
            fromToPanel.setFromPanelTheme("dark")
            fromToPanel.setToPanelTheme("dark")
        }

        accountFrom?.let {
            it.attributes?.let { attributes ->
                attributes.customerProductName?.let {
                    fromToPanel.setFromTitleText(
                        it
                    )
                }
            }
        }


        // Row 1 styling applies even when there is no account, while rows 2 and 3 below apply only
        // when an account exists.
        fromToPanel.setFromTitleTextStyle(props.fromItemTemplate.row1?.typography)
        props.fromItemTemplate.row1?.color?.let {
            fromToPanel.setFromTitleColor(SBSColorMapper.getColor(it))
        }
        accountFrom?.let {
            fromToPanel.setFromSubtitleTextStyle(props.fromItemTemplate.row2?.typography)

            props.fromItemTemplate.row2?.color?.let {
                fromToPanel.setFromSubtitleColor(SBSColorMapper.getColor(it))
            } ?: fromToPanel.setFromSubtitleColor(SBSColorMapper.getColor("black.black600"))

            fromToPanel.setFromAmountTextStyle(props.fromItemTemplate.row3?.typography)
            props.fromItemTemplate.row3?.color?.let {
                fromToPanel.setFromAmountColor(SBSColorMapper.getColor(it))
            }

            it.attributes.accountNo?.let { accountNo ->
                fromToPanel.setFromSubtitleText(
                    accountNo
                )
            }

            fromToPanel.setFromAmountText(formatAccountAmount(it))
            fromToPanel.setFromAmountVisibility(View.VISIBLE)
        }
        selectedInvoice?.let {
            fromToPanel.setToTitleTextStyle(props.toItemTemplateAccount.row1?.typography)
            fromToPanel.setToSubtitleTextStyle(props.toItemTemplateAccount.row2?.typography)

            props.toItemTemplateAccount.row1?.color?.let {
                fromToPanel.setToTitleColor(SBSColorMapper.getColor(it))
            }

            fromToPanel.setToTitleText(it.customerName)
            fromToPanel.setToSubTitleText(it.providerName)


            props.toItemTemplateAccount.row2?.color?.let {
                fromToPanel.setToSubtitleColor(SBSColorMapper.getColor(it))
            }

            // The amount goes through its string form into the Amount builder together with the
            // invoice currency. A null format result shows as an empty string, and a null amount
            // leaves the field unset.
            if (it.invoiceAmount != null) {
                val provider =
                    Amount.Builder().setAmountFromText(it.invoiceAmount.toString())
                        .setCurrency(it.currencyAlphaCode).build().formatAmount(true)
                fromToPanel.setToAmountText(provider ?: "")
            }
        }

        // Set the layout params for the FromToPanel
        fromToPanel.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )

        // Create the main layout
        val mainLayout = LinearLayout(context)
        mainLayout.layoutParams = LayoutParams(
            LayoutParams.MATCH_PARENT,
            LayoutParams.WRAP_CONTENT
        )
        mainLayout.orientation = LinearLayout.VERTICAL

        mainLayout.addView(
            fromToPanel,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )

        // Add the layout to this widget, in place of the one an earlier load added
        removeAllViews()
        addView(mainLayout)
    }

    /**
     * "to" opens SelectInvoiceActivity with the current invoice and the full list. Any other title
     * opens the routing ACCOUNT_SELECTION screen with the other accounts. Nothing launches unless
     * the context is an ExternalLowCodeActivity with a launcher and the intent is non-null.
     */
    private fun launchAccountSelector(title: String, context: Context) {
        val intent: Intent?
        // Register for the selection result when hosted by a lowcode screen
        val activity = (context as? ExternalLowCodeActivity)

        activity?.addActivityResultListener(this)


        if (title == "to") {
            intent = Intent(context, SelectInvoiceActivity::class.java)
            intent.putExtra("key_invoice_list", selectedInvoice)
            intent.putExtra("invoices", invoices)
        } else {
            intent =
                RoutingActionIntent.buildIntentForAction(
                    context,
                    RoutingActionIntent.ACTION.ACCOUNT_SELECTION
                )

            intent?.let {
                // The selector receives only the accounts other than the current one.
                it.putExtra("key_account_list", getFilteredList() as Serializable)
                it.putExtra("key_from_or_to", title)
            }
        }

        activity?.activityResultLauncher?.let { launcher ->
            intent?.let { launcher.launch(it) }
        }
    }

    /**
     * For example, with accounts A, B and C and B selected, the result is A and C, each converted
     * by toAccount.
     */
    private fun getFilteredList() = fromAccounts
        .filter { it.attributes.accountNo != accountFrom?.attributes?.accountNo }
        .map {
            it.toAccount()
        }


    /**
     * resultCode is not checked. The account extra and the invoice extra are read independently,
     * so one result can update either side or both.
     */
    override fun onActivityResult(resultCode: Int, data: Intent?) {
        data?.getStringExtra("key_selected_account")?.let { setFromAccount(it) }

        // From API 33, the typed overload is used; older versions fall back to the deprecated
        // untyped call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            data?.getParcelableExtra("key_invoice_list", InvoiceDetails::class.java)
        } else {
            @Suppress("DEPRECATION")
            data?.getParcelableExtra<InvoiceDetails>("key_invoice_list")
        }?.let {
            selectedInvoice = it
            setInvoice(it)
        }
    }

    /**
     * Looks up the account by number among the loaded accounts. When there is no match, the
     * selection and the panel stay unchanged.
     */
    private fun setFromAccount(accountNo: String) {
        fromAccounts.firstOrNull { it.attributes.accountNo == accountNo }?.let {
            accountFrom = it
            it.attributes.customerProductName?.let { name ->
                fromToPanel.setFromTitleText(name)
            }
            it.attributes.accountNo?.let { num ->
                fromToPanel.setFromSubtitleText(num)
            }
            fromToPanel.setFromAmountText(formatAccountAmount(it))
        }
    }

    /**
     * Unlike setViewBody, a null invoice amount here writes an empty string, which clears any
     * amount shown before.
     */
    private fun setInvoice(invoiceDetails: InvoiceDetails) {
        fromToPanel.setToTitleText(invoiceDetails.customerName)
        fromToPanel.setToSubTitleText(invoiceDetails.providerName)

        fromToPanel.setToAmountText(
            invoiceDetails.invoiceAmount?.let { Amount.Builder().setAmountFromText(it.toString())
                .setCurrency(invoiceDetails.currencyAlphaCode).build().formatAmount(true) } ?: ""
        )
    }
}
