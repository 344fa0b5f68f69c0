/*
 * Builds the account list body of a home card: a row of currency filter chips, an information
 * panel, and a rounded panel that holds a RecyclerView of accounts above a footer button. The
 * caller pushes each result through updateAccounts. That method shows or hides the chips and the
 * panel, appends to or replaces the entries in filteredAccounts and the adapter, then passes the
 * same response to the footer. The chips view calls back into updateAccountListByCurrency to swap
 * the adapter's items. An adapter observer reports the current item count to showHideFab.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.annotation.SuppressLint
import android.content.Context
import android.view.View
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.LinearLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.viewmodel.AccountsListViewModel
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountListProps
import com.lornedor.components.dpToPx
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.components.molecules.SBSInformationPanel.HorizontalMargin
import com.lornedor.components.molecules.SBSInformationPanel.PanelType
import com.lornedor.foundation.common.utils.UniqueLocatorUtils
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createPanel

/**
 * The pair carries the parsed props and the initial accounts. onViewMore goes to the footer, and
 * showHideFab receives the adapter's item count each time the observer fires.
 */
internal class AccountListCurrencyView
constructor(
    pair: Pair<AccountListProps, List<Account>>,
    cxt: Context,
    private val onViewMore: () -> Unit,
    private val showHideFab: (Int) -> Unit
) :
    LinearLayout(cxt) {

    // Extra bottom padding of 50dp, applied only when props.isMaxRowsNegative() is true.
    private val cardPadding = dpToPx(50, cxt)
    private val props = pair.first
    private val accounts = pair.second
    // Backing list shared with the adapter. updateAccounts appends to it or refills it, and
    // clearAccounts empties it.
    private val filteredAccounts = mutableListOf<Account>()

    private lateinit var currencyBalancePanel: View
    private lateinit var chipFilterView: AccountCurrencyChipsView
    private lateinit var footerBtnView: AccountListFooterView
    private lateinit var adapter: AccountsListAdapter

    // Must stay below the property declarations, because Kotlin runs initializers in source order.
    // If moved above them, initialize would run while props and filteredAccounts are still unset.
    init {
        orientation = VERTICAL
        initialize()
    }

    // Only full-change and range-change notifications reach showHideFab. Each one passes the
    // adapter's current item count, not the size of the changed range.
    private fun createAdapterDataObserver() = object : RecyclerView.AdapterDataObserver() {
        override fun onChanged() {
            super.onChanged()
            updateFabVisibility(adapter.getItemCount())
        }

        override fun onItemRangeChanged(positionStart: Int, itemCount: Int) {
            super.onItemRangeChanged(positionStart, itemCount)
            updateFabVisibility(adapter.getItemCount())
        }
    }

    // Starts GONE. updateAccounts shows it only in isMaxRowsNegative() mode, and only while the
    // group still hasMore.
    private fun createInfoPanel(): View {
        return SBSInformationPanel(context).apply {
            configure(BankingLowcodeHelper.localizeText(props.totalBalanceCurrencyPanelLabel.orEmpty()), PanelType.INFORMATION)
            setHorizontalMargin(HorizontalMargin.NONE)
            visibility = View.GONE
        }
    }

    private fun createCurrencyChipView(): View {
        // Picking a currency chip calls updateAccountListByCurrency with the chosen subset of
        // accounts.
        chipFilterView = AccountCurrencyChipsView(context, props, ::updateAccountListByCurrency)
        return chipFilterView.rootView
    }

    private fun createFooter(): View {
        // The first argument sets the footer's mode: true loads more rows in place, false opens
        // the full accounts screen.
        footerBtnView = AccountListFooterView(context, props.isMaxRowsNegative(), props, onViewMore)
        return footerBtnView.rootView
    }

    private fun createListView(): View {
        return RecyclerView(context).also { recyclerview ->
            recyclerview.layoutManager = LinearLayoutManager(recyclerview.context)
            // This lateinit adapter must be assigned before any update runs, because
            // updateAccounts, clearAccounts and the chip callback all use it.
            adapter = AccountsListAdapter(
                filteredAccounts, 
                props, 
                accounts,
                { account ->
                    RoutingActionIntent.buildIntentForAction(recyclerview.context, RoutingActionIntent.ACTION.ACCOUNT_DETAILS)?.let {
                        // Tapping a row opens account details, with the tapped Account under the
                        // selected_account extra. Nothing happens if no intent can be built for
                        // that action.
                        it.putExtra("selected_account", account)
                        recyclerview.context.startActivity(it)
                    }
                }, 
                props.showCountryFlag == true,
                { filteredAccounts }
            ).also {
                it.registerAdapterDataObserver(createAdapterDataObserver())
            }
            recyclerview.adapter = adapter
            // Nested scrolling is off and the height wraps its content, so the list is laid out at
            // full height inside the card.
            recyclerview.isNestedScrollingEnabled = false
            recyclerview.layoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT)
            UniqueLocatorUtils.setContentDescriptionFromResource(recyclerview, R.string.banking_accounts_list_locator)
        }
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun initialize() {
        currencyBalancePanel = createInfoPanel()
        val listView = LinearLayout(context).apply {
            orientation = VERTICAL
            addView(createListView(), LayoutParams(MATCH_PARENT, WRAP_CONTENT))
            addView(createFooter(), LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        }
        val panel = context.createPanel(listView)

        val infoPanelLayoutParams = LayoutParams(MATCH_PARENT, WRAP_CONTENT).apply {
            bottomMargin =
                resources.getDimension(SBSFoundationViewModelFactory.SBSSpaceSize.BIG.sizeRes).toInt()
        }
        // Child order sets the vertical layout: chips first, then the balance panel with a BIG
        // bottom margin, then the list panel.
        addView(createCurrencyChipView(), LayoutParams(MATCH_PARENT, WRAP_CONTENT))
        addView(currencyBalancePanel, infoPanelLayoutParams)
        addView(panel, LayoutParams(MATCH_PARENT, WRAP_CONTENT))

        // With clipToPadding set to false, children can draw into the 50dp bottom padding instead
        // of being clipped at its edge.
        if (props.isMaxRowsNegative()) {
            setPadding(paddingLeft, paddingTop, paddingRight, cardPadding)
            clipToPadding = false
        }

        // Reports an empty list to showHideFab before any data arrives.
        updateFabVisibility(0)
    }

    @SuppressLint("NotifyDataSetChanged")
    private fun updateAccountListByCurrency(filterList: List<Account>) {
        // Replaces only the adapter's items. filteredAccounts keeps the full loaded set.
        adapter.setItems(filterList)
    }

    fun clearAccounts() {
        // Empties the shared list, then hands that same, now empty, list to the adapter.
        filteredAccounts.clear()
        adapter.setItems(filteredAccounts)
    }

    fun updateFabVisibility(size: Int) {
        showHideFab(size)
    }
    

    @SuppressLint("NotifyDataSetChanged")
    fun updateAccounts(response: AccountsListViewModel.AccountGroupUIResponse) {
        // A failure skips this block, so the chips, the panel and the list keep their last state.
        // Only the footer reacts to a failure.
        response.result.onSuccess { action ->
            currencyBalancePanel.visibility = if (props.isMaxRowsNegative() && action.accountGroup.hasMore)
                View.VISIBLE
            else
                View.GONE
            val shouldShowCurrencyChips = props.isMaxRowsNegative() && !action.accountGroup.hasMore
            chipFilterView.rootView.visibility = if (shouldShowCurrencyChips) View.VISIBLE else View.GONE
            // Chip data is refreshed only while the chips are shown.
            if (shouldShowCurrencyChips) {
                chipFilterView.updateAccounts(response)
            }
            // A paged load appends just the new items to both lists. Otherwise the group's full
            // account list replaces the current contents.
            if (action.hasNewItems()) {
                action.getNewItems()?.let {
                    filteredAccounts.addAll(it)
                    adapter.addNewItems(it)
                }
            } else {
                filteredAccounts.clear()
                filteredAccounts.addAll(action.accountGroup.accounts)
                adapter.setItems(filteredAccounts)
            }
        }
        // Runs for both success and failure, so the footer can always end its loading state.
        footerBtnView.updateState(response)
    }
}
