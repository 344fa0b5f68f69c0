/*
 * Builds and manages the from/to panel for an account transfer screen, configured from
 * design-element JSON props. The constructor takes its account lists, selected accounts,
 * beneficiary and title from the screen data when it is a FromToPanelDataProvider. createView then
 * builds a FromToPanel, fills both sides from the accounts, the beneficiary and the template
 * styling, and keeps that panel for later updates. Tapping a side opens an account-selection
 * activity with candidate accounts from accountsFor. buildParams turns the current selection into
 * request parameters. Every method that touches fromToPanel requires createView to have run first.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.core.app.ActivityCompat
import androidx.fragment.app.FragmentManager
import com.google.gson.Gson
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.FromToPanel
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.FromToPanelDataProvider
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.accounts.entities.lowcode.FromToPanelProps
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.beneficiaries.internal.BeneficiaryExtensions
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementModel
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import com.lornedor.foundation.lowcode.view.ViewModelFactory
import java.io.Serializable

class FromToPanelModel(
    dto: SBSDesignElementDTO,
    private val context: Context,
    private val screenData: ViewModelFactory.ScreenDataProvider
) : SBSDesignElementModel {

    /**
     * Stays empty here; it has a private setter and is never assigned in this class.
     */
    var fromId: String = ""
        private set
    var fromAccount: Account? = null
    var toAccount: Account? = null
    var beneficiary: Beneficiary? = null
        private set
    /**
     * lateinit, set only by init when screenData is a FromToPanelDataProvider; createView and
     * accountsFor read it, so without that provider they throw.
     */
    private lateinit var fromAccounts: List<Account>
    /**
     * Nullable: when null, accountsFor("to") falls back to fromAccounts.
     */
    private var toAccounts: List<Account>? = null

    /**
     * Assigned inside createView; refreshPanelState, enablePanel, disablePanel and the update*
     * methods all need it set.
     */
    private lateinit var fromToPanel: FromToPanel
    private var listener: FromToPanelListener? = null
    private val props: FromToPanelProps = Gson().fromJson(dto.props, FromToPanelProps::class.java)
    private var accountId: String = ""
    private var isDebit = true
    private var fragmentManager: FragmentManager? = null

    private var title: String? = null

    init {
        // A safe cast, so screen data of any other type leaves every field at its default.
        val data = screenData as? FromToPanelDataProvider
        data?.let {
            // Each field takes its value from the provider getter shown, as written; isDebit falls
            // back to true when the provider returns null.
            this.fromAccounts = it.getToAccounts()
            this.toAccounts = it.getAccountList()
            this.fromAccount = it.getToAccount()
            this.toAccount = it.getFromAccount()
            this.beneficiary = it.getBeneficiary()
            this.isDebit = it.getDebitFlag() ?: true
            this.fragmentManager = it.getFragmentManager()
            this.title = it.getTitle()
        }
        // The listener is only ever the context itself, and createView notifies it once per call.
        if (context is FromToPanelListener) listener = context
    }

    private fun enablePanel() {
        // Shows the from-template icon on the To side, with true marking it as enabled;
        // disablePanel passes false.
        props.fromItemTemplate.icon?.let { fromToPanel.setToIcon(it, true) }
        fromToPanel.setOnClickListener {
            // The click listener is on the whole panel, and it opens the "to" selection.
            openAccountSelection("to", fromToPanel.context)
        }
        fromToPanel.setToPanelTheme("light")
    }

    private fun formatBalance(account: Account): String = account.balanceAvailable.formatWithSymbol()

    /**
     * Candidates for the "from" side are fromAccounts minus the current from account. For any
     * other value, the candidates are toAccounts minus both current accounts, limited to the from
     * account's currency. For example, from A(EUR), to B, and toAccounts [A, B, C(EUR), D(USD)]
     * give [C].
     */
    private fun accountsFor(fromOrTo: String): List<Account> {
        return when (fromOrTo) {
            "from" -> fromAccounts.filter {
                // Accounts are compared by accountNo; when fromAccount is null, only accounts
                // whose accountNo is null are excluded.
                it.accountNo != fromAccount?.accountNo
            }
            else -> toAccounts?.filter {
                it.accountNo != fromAccount?.accountNo &&
                        it.accountNo != toAccount?.accountNo &&
                        it.currency == fromAccount?.currency
            } ?: fromAccounts.filter {
                it.accountNo != fromAccount?.accountNo
            }
        }
    }

    /**
     * The title parameter is the side key, "from" or "to", and shadows the title property.
     */
    private fun openAccountSelection(title: String, context: Context) {
        val intent = RoutingActionIntent.buildIntentForAction(
            context,
            RoutingActionIntent.ACTION.ACCOUNT_SELECTION
        )
        // buildIntentForAction can return null; in that case the tap does nothing.
        intent?.let {
            val list = accountsFor(title)
            // filter always returns an ArrayList, so the Serializable cast succeeds.
            it.putExtra("key_account_list", list as Serializable)
            it.putExtra("key_from_or_to", title)
            // Uses the constructor context, not the parameter, so it must be an Activity or the
            // cast throws. The result comes back with request code 1.
            ActivityCompat.startActivityForResult(
                this.context as Activity,
                it,
                1,
                null
            )
        }
    }

    fun refreshPanelState() {
        // The To side is enabled only when there is at least one candidate account and no
        // beneficiary is set. Otherwise it is darkened and cannot be clicked.
        if (accountsFor("to").isNotEmpty() && beneficiary == null) {
            enablePanel()
        } else {
            disablePanel()
        }
    }

    override fun createView(): View =
        LinearLayout(
            context
        ).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            orientation = LinearLayout.VERTICAL
            // Runs before the FromToPanel below is built and assigned. On the first call,
            // fromToPanel is not yet initialised at this point.
            listener?.onFromToPanelCreated(this@FromToPanelModel)
            fromAccount?.id?.let { accountId = it }
            FromToPanel(this.context, null).apply {

                setFromText(BankingLowcodeHelper.localizeText(props.fromTitle))
                setToText(BankingLowcodeHelper.localizeText(props.toTitle))
                setFromPanelContentDesc(R.string.from_panel_content_desc)
                setToPanelContentDesc(R.string.to_panel_content_desc)

                // The from side is selectable only with two or more from accounts. With one or
                // none, its click listener is removed and it is shown dark.
                if (fromAccounts.size > 1) {
                    props.fromItemTemplate.icon?.let {
                        setFromIcon(it)
                    }
                    fromPanel.setOnClickListener {
                        openAccountSelection(
                            "from",
                            this.context
                        )
                    }
                    setFromPanelTheme("light")
                } else {
                    fromPanel.setOnClickListener(null)
                    setFromPanelTheme("dark")
                }

                // A non-null title hides the To details; buildParams also leaves out "to" and
                // "beneficiary_id" in that case.
                if(title != null) {
                    hideToDetails()
                }

                if (props.editable == false) {
                    setFromPanelTheme("dark")
                    setToPanelTheme("dark")
                }
                // The title row is set only when there is a from account and its productName is
                // not null.
                fromAccount?.let { with(AccountExtensions) { it.productName } }?.let {
                    setFromTitleText(it)
                }
                setFromTitleTextStyle(props.fromItemTemplate.titleRow?.typography)
                props.fromItemTemplate.titleRow?.color?.let {
                    setFromTitleColor(SBSColorMapper.getColor(it))
                }
                fromAccount?.let { fromAccount ->
                    setFromSubtitleTextStyle(props.fromItemTemplate.subtitleRow?.typography)
                    props.fromItemTemplate.subtitleRow?.color?.let {
                        setFromSubtitleColor(SBSColorMapper.getColor(it))
                    } ?: setFromSubtitleColor(SBSColorMapper.getColor("black.black600"))
                    setFromAmountTextStyle(props.fromItemTemplate.amountRow?.typography)
                    props.fromItemTemplate.amountRow?.color?.let {
                        setFromAmountColor(SBSColorMapper.getColor(it))
                    }
                    fromAccount.accountNo?.let {
                        setFromSubtitleText(it)
                    }
                    setFromAmountText(formatBalance(fromAccount))
                    setFromAmountVisibility(View.VISIBLE)
                }

                // This sets the To title once; the block below sets the same productName title
                // again.
                toAccount?.let { toAccount ->
                    with(AccountExtensions) { toAccount.productName }?.let {
                        setToTitleText(it)
                    }
                }

                toAccount?.let { toAccount ->
                    props.toItemTemplateAccount.titleRow?.color?.let {
                        setToTitleColor(SBSColorMapper.getColor(it))
                    }
                    setToTitleTextStyle(props.toItemTemplateAccount.titleRow?.typography)
                    setToSubtitleTextStyle(props.toItemTemplateAccount.subtitleRow?.typography)
                    props.toItemTemplateAccount.subtitleRow?.color?.let {
                        setToSubtitleColor(SBSColorMapper.getColor(it))
                    } ?: setToSubtitleColor(SBSColorMapper.getColor("black.black600"))
                    setToAmountTextStyle(props.toItemTemplateAccount.amountRow?.typography)
                    props.toItemTemplateAccount.amountRow?.color?.let {
                        setToAmountColor(SBSColorMapper.getColor(it))
                    }
                    with(AccountExtensions) { toAccount.productName }?.let {
                        setToTitleText(it)
                    }
                    setToAmountText(formatBalance(toAccount))
                    setToAmountVisibility(View.VISIBLE)
                    toAccount.accountNo?.let { setToSubTitleText(it) }
                }

                // Runs after the toAccount block, so when both are present the beneficiary's
                // holder name and contact value replace the account's title and subtitle.
                beneficiary?.let { beneficiary ->
                    beneficiary.attributes.accountHolder?.let {
                        setToTitleText(it)
                    }
                    setToTitleTextStyle(props.toItemTemplateBeneficiary.titleRow?.typography)
                    setToSubtitleTextStyle(props.toItemTemplateBeneficiary.subtitleRow?.typography)
                    props.toItemTemplateBeneficiary.titleRow?.color?.let {
                        setToTitleColor(SBSColorMapper.getColor(it))
                    }
                    setToSubTitleText(with(BeneficiaryExtensions) { beneficiary.contactValue })
                    props.toItemTemplateBeneficiary.subtitleRow?.color?.let {
                        setToSubtitleColor(SBSColorMapper.getColor(it))
                    }
                }

                layoutParams = LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT
                )

                // Must be assigned before refreshPanelState, which reads fromToPanel through
                // enablePanel or disablePanel.
                fromToPanel = this
                refreshPanelState()

            }
            // The panel is wrapped in an inner vertical LinearLayout that spans the full width,
            // and that layout goes inside the outer one.
            this.addView(
                LinearLayout(this.context).apply {
                    layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    orientation = LinearLayout.VERTICAL
                    addView(
                        fromToPanel,
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                }
            )
        }

    /**
     * Public, so callers can disable the To side directly; it needs createView to have run.
     */
    fun disablePanel() {
        props.fromItemTemplate.icon?.let { fromToPanel.setToIcon(it, false) }
        fromToPanel.setOnClickListener(null)
        fromToPanel.setToPanelTheme("dark")
    }

    fun buildParams(): HashMap<String, String> {
        return HashMap<String, String>().apply {
            // "from" is always present and becomes an empty string when there is no from account
            // id.
            put("from", fromAccount?.id ?: "")
            if (title == null) {
                // Beneficiary identifiers are tried in order: payeeIdentifier, then emailAddress,
                // then mobilePhoneNumber.
                val toEntity = beneficiary?.attributes?.payeeIdentifier ?:
                                beneficiary?.attributes?.emailAddress ?:
                                beneficiary?.attributes?.mobilePhoneNumber
                // Whitespace is removed from the chosen identifier, so "12 34 56" becomes
                // "123456". Without a beneficiary value, the to account id is used, and failing
                // that an empty string.
                val strToEntity = toEntity?.filterNot { it.isWhitespace() } ?:
                        toAccount?.id ?: ""
                put("to", strToEntity)
                put("beneficiary_id", beneficiary?.id ?: "")
            }
        }
    }

    /**
     * The update* methods write straight to the panel views and throw if createView has not run
     * yet.
     */
    fun updateToAmount(amount: String) {
        fromToPanel.setToAmountText(amount)
    }

    fun updateToSubtitle(subtitle: String) {
        fromToPanel.setToSubTitleText(subtitle)
    }

    fun updateToTitle(title: String) {
        fromToPanel.setToTitleText(title)
    }

    fun updateFromAmountVisibility(visibility: Int) {
        fromToPanel.setFromAmountVisibility(visibility)
    }

    fun updateToAmountVisibility(visibility: Int) {
        fromToPanel.setToAmountVisibility(visibility)
    }

    /**
     * Implemented by the host context; it is told when createView starts so it can keep a
     * reference to this model.
     */
    interface FromToPanelListener {
        fun onFromToPanelCreated(fromToPanel: FromToPanelModel)
    }

    companion object {}
}
