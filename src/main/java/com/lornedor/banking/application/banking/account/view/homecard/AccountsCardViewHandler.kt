/*
 * Picks the information panel, if any, for an account card from the account's parsed state, state
 * reason and situations. buildCardInfoPanel derives a localization key from state and reason, then
 * sends each state to one private builder. Panel text is localized, but button text is passed on
 * as an unlocalized key, and an empty string means no button. For pending funding accounts, the
 * deposit button depends on isDepositAllowed. It compares the accounts supplied lazily by
 * funcAccounts against the finance controller's payment types, with internal transfers filtered
 * out.
 */
package com.lornedor.banking.application.banking.account.view.homecard

import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.transfer.api.networkentities.filterInternalTransfers
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.entity.Amount

class AccountsCardViewHandler(
    val accountController: AccountController,
    private val financeController: FinanceController,
    private val sessionController: SessionController
) {

    companion object {}
    // The signed-in customer's display name, null until the customer is loaded.
    fun getSessionId(): String? = sessionController.accessToken

    /**
     * Plain information panel with no button, used for reasons other than funding and for pending
     * closure.
     */
    private fun buildInformationPanel(panelText: String) =
        AccountCardInfoPanelModel(
            BankingLowcodeHelper.localizeText(panelText),
            SBSInformationPanel.PanelType.INFORMATION,
            ""
        )

    /**
     * The payment button key is set only when the account has at least one payment type; a null or
     * empty list leaves the button text empty.
     */
    private fun buildActiveDormantPanel(account: Account) =
        AccountCardInfoPanelModel(
            infoPanelText = BankingLowcodeHelper.localizeText("accounts_state_active_situation_dormant"),
            panelType = SBSInformationPanel.PanelType.WARNING,
            buttonText = if(account.paymentTypes.isNullOrEmpty()) "" else "accounts_info_panel_make_a_payment_button_title"
        )

    private fun buildBlockedPanel(panelText: String) =
        AccountCardInfoPanelModel(
            BankingLowcodeHelper.localizeText(panelText),
            SBSInformationPanel.PanelType.WARNING,
            "accounts_state_blocked_contact_us_button"
        )

    /**
     * A minimum deposit that is null or exactly 0.0 falls back to the generic key. For example,
     * 50.0 in the account's currency gives the deposit-specific text with the formatted amount.
     */
    private fun buildFundingPanel(account: Account, panelText: String, funcAccounts: (()->List<Account>)?) =
        AccountCardInfoPanelModel(
            infoPanelText = account.minimumDeposit?.takeIf { it != 0.0 }?.let {
                BankingLowcodeHelper.localizeText(
                    "accounts_state_pending_reason_funding_with_min_deposit",
                    Amount.Builder().setAmount(it).setCurrency(account.currency).build().formatWithSymbol()
                )
            } ?: BankingLowcodeHelper.localizeText(panelText),
            panelType = SBSInformationPanel.PanelType.INFORMATION,
            buttonText = isDepositAllowed(account, funcAccounts).takeIf { it }?.let {
                "accounts_info_panel_deposit_button_title"
            } ?: ""
        )

    private fun buildDormantPanel(account: Account): AccountCardInfoPanelModel? {
        // Active accounts get a panel only when their situations include DORMANT; any other active
        // account gets null.
        return if(with(AccountExtensions) { account.parseSituations() }.contains(AccountExtensions.SituationsType.DORMANT))
            buildActiveDormantPanel(account) else null
    }

    private fun buildBlockedStatePanel(account: Account, panelText: String): AccountCardInfoPanelModel =
        if(with(AccountExtensions) { account.parseSituations() }.contains(AccountExtensions.SituationsType.DORMANT))
            buildBlockedPanel("accounts_state_blocked_situation_dormant")
        else
            buildBlockedPanel(panelText)

    private fun buildStatePanel(account: Account, panelText: String, funcAccounts: (()->List<Account>)?) =
        when(with(AccountExtensions) { account.parseStateReason() }) {
            AccountExtensions.StateReasonType.FUNDING -> buildFundingPanel(account, panelText, funcAccounts)
            else -> buildInformationPanel(panelText)
        }


    private fun isDepositAllowed(account: Account?, funcAccounts: (() -> List<Account>)?): Boolean {
        // Payment types are read even when the account is null, before that case returns false.
        val paymentTypes = financeController.paymentTypes.filterInternalTransfers()
        return account?.let { nonNullAccount ->
            val accounts = funcAccounts?.let { it() }
            with(AccountExtensions) { nonNullAccount.hasCompatibleActiveAccount(accounts, paymentTypes) }
        } ?: false
    }

    fun buildCardInfoPanel(
        account: Account?,
        funcAccounts: (() -> List<Account>)?
    ): AccountCardInfoPanelModel? {
        val accountState = account?.let { with(AccountExtensions) { it.parseAccountState() } }
        val stateReason = account?.let { with(AccountExtensions) { it.parseStateReason() } }
        // With a null account both parts print as "null", giving
        // "accounts_state_null_reason_null"; that key is never used because a null state reaches
        // the else branch. If the values print as their names, PENDING and FUNDING give
        // "accounts_state_pending_reason_funding".
        val panelText = "accounts_state_${accountState}_reason_$stateReason".lowercase()
        // A non-null state implies a non-null account
        return when(accountState) {
            AccountExtensions.AccountStateType.PENDING -> buildStatePanel(account!!, panelText, funcAccounts)
            AccountExtensions.AccountStateType.ACTIVE -> buildDormantPanel(account!!)
            AccountExtensions.AccountStateType.BLOCKED -> buildBlockedStatePanel(account!!, panelText)
            // Pending closure needs no account data, only the derived key.
            AccountExtensions.AccountStateType.PENDING_CLOSURE -> buildInformationPanel(panelText)
            else -> null
        }
    }
}
