/*
 * Shows one filter chip per account currency, each with a balance caption and the summed available
 * balance, plus an All chip when there are at least two currencies. updateAccounts keeps the
 * latest response and rebuilds the chips from it. A chip click then filters that stored response
 * and hands the result to updateListCallback. Before the first updateAccounts, or when the
 * response holds no accounts, a click yields null and the callback is not invoked.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.lornedor.banking.application.banking.account.viewmodel.AccountsListViewModel
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountListProps
import com.lornedor.banking.core.banking.accounts.entities.lowcode.HeaderCurrencyTotalTemplate
import com.lornedor.foundation.common.entity.Amount
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.TemplateRow
import com.lornedor.foundation.data.network.entity.lowcode.props.HeaderTextAccessories
import com.lornedor.foundation.data.network.entity.lowcode.props.TextAccessoryProps
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.widget.HorizontalChipFilter

class AccountCurrencyChipsView(
    context: Context,
    accountListProps: AccountListProps,
    private val updateListCallback: (List<Account>) -> Unit
) {

    companion object {
        private const val FILTER_ALL = "All"
    }

    /**
     * Declared before rootView because rootView's initializer adds it; the click lambda reads the
     * stored response only when a chip is tapped.
     */
    private var chipFilter: HorizontalChipFilter? = HorizontalChipFilter(
        ctx = context,
        packageType = LowCodeController.PACKAGE.BANKING,
        headerProps = buildTextAccessories(accountListProps.headerCurrencyTotalTemplate),
        onFilterChipClick = { data -> this@AccountCurrencyChipsView.filterAccountsByChip(data)?.let { this@AccountCurrencyChipsView.updateListCallback.invoke(it) } }
    )
    val rootView = FrameLayout(context).apply {
        layoutParams = LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        )
        addView(chipFilter, LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ))
    }

    private var accountGroupResponse: AccountsListViewModel.AccountGroupUIResponse? = null

    /**
     * With several currencies the caption is the group's currency code, a space and the localized
     * balance text in lower case; with one currency it is the localized total-balance text.
     */
    private fun buildBalanceLabel(
        accounts: List<Account>,
        isMultiCurrency: Boolean
    ): String {
        if (isMultiCurrency) {
            val currencyCode = accounts.first().currency ?: ""
            return currencyCode + " " +
                    BankingLowcodeHelper.localizeText("global_account_balance").lowercase()
        }
        return BankingLowcodeHelper.localizeText("global_account_total_balance")
    }

    /**
     * Adds the group's available balances and formats them with the currency of the first
     * account's balance; the leading space separates the amount from the caption. Groups from
     * buildFilterChips are never empty, so first() always finds an element.
     */
    private fun sumAvailableBalance(accounts: List<Account>): String {
        return " " + Amount.Builder()
            .setAmount(
                accounts.sumOf {
                    it.availableBalance.value
                }
            )
            .setCurrency(accounts.first().availableBalance.currency)
            .build().formatWithSymbol()
    }

    /**
     * The All chip returns every stored account; any other chip keeps only the accounts whose
     * currency equals the chip text, which buildFilterChips set to that currency.
     */
    private fun filterAccountsByChip(data: HorizontalChipFilter.FilterViewData): List<Account>? {
        val accounts = accountGroupResponse?.result?.getOrNull()?.accountGroup
        if (data.tag == FILTER_ALL) return accounts?.accounts

        return accounts?.accounts?.filter {
            it.currency == data.text
        }

    }

    /**
     * Worked case: accounts in EUR, EUR and USD form two groups, giving chips All, EUR (both EUR
     * balances summed) and USD, with currency-named captions. Accounts all in EUR give a single
     * EUR chip with the total-balance caption and no All chip.
     */
    private fun buildFilterChips(accounts: List<Account>): List<HorizontalChipFilter.FilterViewData> {
        val grouped = accounts.groupBy { it.currency }
        val isMultiCurrency = grouped.size > 1

        val list = grouped.map { (currency, accountsList) ->
            HorizontalChipFilter.FilterViewData(
                locator = currency,
                text = currency,
                startTitleText = buildBalanceLabel(accountsList, isMultiCurrency),
                endTitleText = sumAvailableBalance(accountsList)
            )
        }
        val filters = mutableListOf<HorizontalChipFilter.FilterViewData>()
        val allLabel = BankingLowcodeHelper.localizeText("currency_filter_all")

        if (list.size > 1) {
            filters.add(
                HorizontalChipFilter.FilterViewData(
                    locator = allLabel,
                    text = allLabel,
                    startTitleText = null,
                    endTitleText = null,
                    tag = FILTER_ALL
                )
            )
        }

        filters.addAll(list)
        return filters
    }

    /**
     * A missing template, or a missing part of it, falls back to a default TextAccessoryProps.
     */
    private fun buildTextAccessories(template: HeaderCurrencyTotalTemplate?): HeaderTextAccessories =
        HeaderTextAccessories(
            startTitle = template?.currencyCode?.let { TextAccessoryProps(it.typography, it.color) } ?: TextAccessoryProps(),
            endTitle = template?.currencyBalance?.let { TextAccessoryProps(it.typography, it.color) } ?: TextAccessoryProps(),
        )

    fun getRootView(): View = rootView

    fun updateAccounts(response: AccountsListViewModel.AccountGroupUIResponse) {
        accountGroupResponse = response
        // Chips are cleared first, so a failed result or a group without accounts leaves no chips,
        // while the response is still kept for later clicks.
        chipFilter?.clearFilters()

        // Ajouter les filtres de devises si nécessaire
        response.result.getOrNull()?.accountGroup?.let { accountGroup ->
            accountGroup.accounts?.let { chipFilter?.updateFilters(buildFilterChips(it)) }
        }
    }
}
