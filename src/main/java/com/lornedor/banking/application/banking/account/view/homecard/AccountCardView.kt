/*
 * Renders one account as a card: bind resolves up to eight text rows from the first mapping's
 * fields, styles each row with the matching row of itemTemplate, and hides rows whose value is
 * empty. It then rebuilds an optional information panel from the injected handler, sets the
 * currency flag, and shows a savings goal bar coloured by whether the goal is overdue. The panel's
 * button picks its action from the unlocalized button text key: an internal transfer, a payment,
 * or a contact flyout. itemTemplate must be assigned before bind runs, because setDataForRows
 * reads it.
 */
package com.lornedor.banking.application.banking.account.view.homecard

import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.Rows
import android.content.Context
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.fragment.app.findFragment
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountDataProvider
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountItemTemplate
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.components.SBSComponent
import com.lornedor.components.SBSComponentImp
import com.lornedor.components.atoms.SBSImageView
import com.lornedor.components.atoms.SBSLinearProgressBar
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import com.lornedor.foundation.lowcode.controller.DataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.SBSColorMapper
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class AccountCardView(context: Context, attrs: AttributeSet?) :
    ConstraintLayout(context, attrs) {
    /**
     * Each row view is looked up lazily on first use, so the lookup runs after init has inflated
     * the layout; row N shows the value resolved from the Nth field of the first mapping.
     */
    private val row1View: SBSTextView by lazy { findViewById(R.id.P) }
    private val row2View: SBSTextView by lazy { findViewById(R.id.Q) }
    private val row3View: SBSTextView by lazy { findViewById(R.id.R) }
    private val row4View: SBSTextView by lazy { findViewById(R.id.S) }
    private val infoPanelContainer: LinearLayoutCompat by lazy { findViewById(R.id.k) }
    private val row5View: SBSTextView by lazy { findViewById(R.id.T) }
    private val goalProgressBar: SBSLinearProgressBar by lazy { findViewById(R.id.g) }
    private val row6View: SBSTextView by lazy { findViewById(R.id.U) }
    private val row7View: SBSTextView by lazy { findViewById(R.id.V) }
    private val row8View: SBSTextView by lazy { findViewById(R.id.W) }
    private val flagAccount: SBSImageView by lazy { findViewById(R.id.e) }
    /**
     * Resolved from Koin. It supplies the info panel model, the session id for row resolution, and
     * the account controller that the payment action writes to.
     */
    private val viewHandler: AccountsCardViewHandler by KoinJavaComponent.inject(AccountsCardViewHandler::class.java)
    private var component: SBSComponent

    init {
        // Inflation must happen before any lazy row or panel property is first read, or
        // findViewById would find nothing.
        inflate(context, R.layout.banking_account_card, this)
        component = resources.run {
            SBSComponentImp(this, context, true)
        }

        UniqueLocatorUtils.setContentDescriptionFromResource(
            this,
            R.string.banking_account_card_locator
        )
    }

    /**
     * A non-empty value sets the text, the content description, and the typography, alignment and
     * colour from templateRow. A null templateRow passes null to each styling call. A null or
     * empty value blanks the text and uses GONE, so the row takes no space in the card.
     */
    private fun bindRowText(sbsTextView: SBSTextView, textValue: String?, templateRow: TemplateRow?) {
        if (!textValue.isNullOrEmpty()) {
            sbsTextView.text = textValue
            UniqueLocatorUtils.setContentDescription(sbsTextView, textValue)
            sbsTextView.visibility = View.VISIBLE
            sbsTextView.setStyle(templateRow?.typography)
            sbsTextView.setTextAlignment(
                SBSTextView.SBSTextViewAlignment.fromLabel(
                    templateRow?.alignment
                )
            )
            sbsTextView.setSBSTextColor(
                SBSColorMapper.getColor(
                    templateRow?.color
                )
            )
        } else {
            // The text is cleared so a value from an earlier bind cannot stay in the view.
            sbsTextView.text = ""
            sbsTextView.visibility = View.GONE
        }
    }

    /**
     * A new panel is built on every bind. The shown button text is localized, while the raw key in
     * the model is kept for choosing the click action.
     */
    private fun createInfoPanel(account: Account, infoPanelDataModel: AccountCardInfoPanelModel): SBSInformationPanel {
        return SBSInformationPanel(context).apply {
            configure(
                infoPanelDataModel.infoPanelText,
                panelType = infoPanelDataModel.panelType,
                buttonText = BankingLowcodeHelper.localizeText(
                    infoPanelDataModel.buttonText
                )
            )
            // The listener captures the account from this bind, so a click acts on the account
            // that built the panel.
            setButtonOnClickListener { view ->
                handleInfoPanelAction(infoPanelDataModel, this, this@AccountCardView, account, view)
            }
        }
    }

    private fun handleInfoPanelAction(
        infoPanelDataModel: AccountCardInfoPanelModel,
        infoPanel: SBSInformationPanel,
        accountCardView: AccountCardView,
        account: Account,
        view: View
    ) {
        // The match is on the raw key, not the localized text. Any other key makes the click do
        // nothing.
        when (infoPanelDataModel.buttonText) {
            "accounts_info_panel_deposit_button_title" -> {
                val intent =
                    RoutingActionIntent.buildIntentForAction(
                        infoPanel.context,
                        RoutingActionIntent.ACTION.INTERNAL_TRANSFER
                    )
                // Extras are only added when an intent was built. They mark the transfer as
                // internal and pass the account as the destination.
                intent?.apply {
                    putExtra("key_source_internal_payment", true)
                    putExtra("key_account_to", account)
                }
                infoPanel.context.startActivity(intent)
            }
            "accounts_info_panel_make_a_payment_button_title" -> {
                // The account is stored on the shared controller before the payment flow is
                // started, rather than being passed as an extra like the deposit case.
                accountCardView.viewHandler.accountController.account = account

                val intent = RoutingActionIntent.buildIntentForAction(
                    infoPanel.context,
                    RoutingActionIntent.ACTION.START_PAYMENT
                )

                intent?.apply {
                    putExtra("key_from_manage_account", true)
                }

                infoPanel.context.startActivity(intent)
            }
            "accounts_state_blocked_contact_us_button" -> {
                // findFragment throws if the panel is not hosted inside a fragment's view.
                val fragment = infoPanel.findFragment<Fragment>()
                // The flyout is launched in the fragment's lifecycleScope, so the coroutine is
                // cancelled when that fragment's lifecycle is destroyed.
                fragment.lifecycleScope.launch {
                    ContactUsFlyout.showFlyout(
                        infoPanel.context,
                        fragment.parentFragmentManager
                    )
                }
            }
        }
    }

    /**
     * Binding order is rows, then the info panel, then the currency flag, then the goal bar.
     * funcAccounts is passed unchanged to the handler when it builds the panel.
     */
    fun bind(
        account: Account,
        isShowCurrencyFlag: Boolean,
        mappings: List<SBSMapping>,
        showGoalProgressBar: Boolean,
        funcAccounts: (() -> List<Account>)?
    ) {
        setDataForRows(buildRows(mappings, account))

        this.infoPanelContainer.apply {
            // Earlier panels are removed first, so binding again does not stack a second panel
            // under the first.
            removeAllViews()

            viewHandler.buildCardInfoPanel(
                account,
                funcAccounts
            )?.let {
                visibility = View.VISIBLE
                // The panel fills the container's width and wraps its own height.
                addView(createInfoPanel(account, it), LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
            }
        }

        // With no currency, the flag is hidden and its drawable cleared. With a currency, the
        // drawable is set even while isShowCurrencyFlag hides it.
        this.flagAccount.apply {
            account.currency?.let { currencyCode ->
                val drawable = IconUtils.getCurrencyIcon(context, currencyCode)
                visibility = if (isShowCurrencyFlag) View.VISIBLE else View.GONE
                setImageDrawable(drawable)
            } ?: run {
                visibility = View.GONE
                setImageDrawable(null)
            }
        }

        // Goal helpers are extensions declared inside AccountExtensions
        with(AccountExtensions) {
            // The bar needs both the flag and a goal. For example, showGoalProgressBar true with a
            // null savingsGoal gives GONE.
            if (showGoalProgressBar && account.savingsGoal != null) {
                goalProgressBar.visibility = View.VISIBLE
                account.savingsGoal?.let {
                    goalProgressBar.setProgress(it.calculateGoalProgress(account))
                    // The overdue check uses the current balance value, giving the warning colour
                    // when overdue and the success colour otherwise.
                    if (it.isGoalOverdue(account.currentBalance.value)) {
                        goalProgressBar.setIndicatorColor(SBSColorMapper.getColor("warning.warning"))
                    } else {
                        goalProgressBar.setIndicatorColor(SBSColorMapper.getColor("success.success"))
                    }
                }
            } else {
                goalProgressBar.visibility = View.GONE
            }
        }
    }

    private fun buildRows(mappings: List<SBSMapping>, account: Account): Rows {
        // A new provider is built per bind around this account and the handler's session id, so
        // values never carry over from another account.
        val dataProvider = DataProvider(LowCodeController.PACKAGE.BANKING, AccountDataProvider(account, viewHandler.getSessionId()))
        // Only the first mapping is used. An empty list gives a null mapping, and then every row
        // is resolved from a null field. Fields past index 7 are ignored, and a mapping with fewer
        // than eight fields passes null for each missing index.
        val mapping = mappings.getOrNull(0)
        return Rows().apply {
            row1 = dataProvider.resolveValue(mapping?.fields?.getOrNull(0))
            row2 = dataProvider.resolveValue(mapping?.fields?.getOrNull(1))
            row3 = dataProvider.resolveValue(mapping?.fields?.getOrNull(2))
            row4 = dataProvider.resolveValue(mapping?.fields?.getOrNull(3))
            row5 = dataProvider.resolveValue(mapping?.fields?.getOrNull(4))
            row6 = dataProvider.resolveValue(mapping?.fields?.getOrNull(5))
            row7 = dataProvider.resolveValue(mapping?.fields?.getOrNull(6))
            row8 = dataProvider.resolveValue(mapping?.fields?.getOrNull(7))
        }
    }

    private fun setDataForRows(results: Rows) {
        // Row N's value is styled with itemTemplate.rowN, so the template rows must line up with
        // the field order of the mapping.
        bindRowText(row1View, results.row1, itemTemplate.row1)
        bindRowText(row2View, results.row2, itemTemplate.row2)
        bindRowText(row3View, results.row3, itemTemplate.row3)
        bindRowText(row4View, results.row4, itemTemplate.row4)
        bindRowText(row5View, results.row5, itemTemplate.row5)
        bindRowText(row6View, results.row6, itemTemplate.row6)
        bindRowText(row7View, results.row7, itemTemplate.row7)
        bindRowText(row8View, results.row8, itemTemplate.row8)
    }

    lateinit var mappings: List<SBSMapping>
    /**
     * This must be assigned before bind. Otherwise reading it in setDataForRows throws
     * UninitializedPropertyAccessException.
     */
    lateinit var itemTemplate: AccountItemTemplate

    companion object {}
}
