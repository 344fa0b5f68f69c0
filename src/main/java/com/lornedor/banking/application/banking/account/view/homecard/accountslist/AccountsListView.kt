/*
 * Shows a user's accounts as a vertical stack of optional tabs, an info panel, a warning panel and
 * a currency list, choosing which one is visible from each response the view model publishes. On
 * every attach it creates a fresh main-thread coroutine scope and view model, starts waiting for
 * the first response, and only then asks for the initial load. The first response rebuilds the
 * children, and later responses from tab switches, paging or refresh only change what is visible.
 * Progress, FAB, error, out-of-sync and populated events go out through the data provider's event
 * provider, and the scope is cancelled on detach.
 */
package com.lornedor.banking.application.banking.account.view.homecard.accountslist

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.lifecycle.findViewTreeLifecycleOwner
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.viewmodel.AccountsListViewModel
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.controller.AccountListDataProvider
import com.lornedor.banking.core.banking.accounts.entities.lowcode.AccountListProps
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions.anyOutOfSync
import com.lornedor.components.molecules.SBSInformationPanel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMapping
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * Only the constructor arguments survive a detach, because the scope, view model and child views
 * are all rebuilt on the next attach.
 */
class AccountsListView(
    ctx: Context,
    val props: AccountListProps,
    val mappings: List<SBSMapping>?,
    val dataProvider: AccountListDataProvider,
) : LinearLayout(ctx) {

    /**
     * Maps each tab to an account relation type: All yields null and each of the other three
     * yields exactly one type.
     */
    enum class AccountRelationFilter {
        All,
        MyAccounts,
        JointAccounts,
        OtherAccounts,
        ;

        internal fun getRelationType(): AccountExtensions.AccountRelationType? {
            return when (this) {
                All -> null
                MyAccounts -> AccountExtensions.AccountRelationType.HOLDER
                JointAccounts -> AccountExtensions.AccountRelationType.CO_HOLDER
                OtherAccounts -> AccountExtensions.AccountRelationType.MANDATE
            }
        }
    }

    /**
     * Events this view sends through dataProvider.eventProvider.tryEmitEvent for the host screen
     * to act on.
     */
    sealed class AccountListEvent {
        class ShowHideProgressBar(val show: Boolean) : AccountListEvent()
        class ShowHideFab(val listSize: Int) : AccountListEvent()
        class OnError(val throwable: Throwable) : AccountListEvent()
        data object OutOfSyncReceived : AccountListEvent()
        data object ViewPopulated : AccountListEvent()
    }

    /**
     * Both are assigned in onAttachedToWindow, so any callback that reaches them before the first
     * attach throws UninitializedPropertyAccessException.
     */
    private lateinit var coroutineScope: CoroutineScope
    private lateinit var viewModel: AccountsListViewModel

    /**
     * Slot 0 holds the info panel, slot 1 the warning panel and slot 2 the currency list;
     * populateView replaces all three, and the tab action and warning button hide all three.
     */
    private val views = arrayOfNulls<View>(3)

    init {
        orientation = VERTICAL
        tag = 1
    }

    /**
     * A null group, which a failed response yields, never triggers the event, and it fires only
     * when at least one account is out of sync.
     */
    private fun checkOutOfSync(accountGroupUI: AccountsListViewModel.AccountGroupUI?) {
        val outOfSync =
            accountGroupUI != null && accountGroupUI.accountGroup.accounts.anyOutOfSync()
        if (outOfSync) {
            dataProvider.eventProvider.tryEmitEvent(AccountListEvent.OutOfSyncReceived)
        }
    }

    /**
     * A null group is skipped, so the goal-screen check runs only for successful responses.
     */
    private fun updateAccounts(accountGroupUI: AccountsListViewModel.AccountGroupUI?) {
        accountGroupUI?.let {
            val accounts = it.accountGroup.accounts

            viewModel.checkAndShowGoalScreen(
                accountList = accounts,
                context = context,
            )
        }
    }

    /**
     * A missing label is localized from an empty string rather than hiding the panel.
     */
    private fun createInfoPanel(): View {
        return SBSInformationPanel(context).apply {
            configure(
                text = BankingLowcodeHelper.localizeText(props.emptyAccountsInfoLabel ?: ""),
                panelType = SBSInformationPanel.PanelType.INFORMATION,
            )
            setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
        }
    }

    /**
     * The refresh button on this panel is wired to onWarningButtonClick.
     */
    private fun createWarningPanel(): View {
        return SBSInformationPanel(context).apply {
            configure(
                text = BankingLowcodeHelper.localizeText(props.syncInProgPanelLabel ?: ""),
                panelType = SBSInformationPanel.PanelType.WARNING,
                buttonText = BankingLowcodeHelper.localizeText(
                    props.refreshLabel ?: ""
                ),
            )
            setHorizontalMargin(SBSInformationPanel.HorizontalMargin.NONE)
            setButtonOnClickListener(::onWarningButtonClick)
        }
    }

    /**
     * The refreshed data comes back through the collector in listenEvents, which turns the
     * progress bar off again.
     */
    private fun onWarningButtonClick(view: View) {
        views.forEach {
            it?.visibility = GONE
        }
        dataProvider.eventProvider.tryEmitEvent(AccountListEvent.ShowHideProgressBar(true))
        viewModel.syncRefresh()
    }

    /**
     * On a tab press it hides everything and clears the old rows so stale accounts are not shown
     * under the new filter, then switches the filter; a tab whose tag is not an
     * AccountRelationFilter throws ClassCastException.
     */
    private fun generateTabView(tabs: List<String>): View {
        return AccountsTabView(
            context = context,
            listOfTabs = tabs,
            tabAction = {
                views.forEach {
                    it?.visibility = GONE
                }
                (views.getOrNull(2) as? AccountListCurrencyView)?.clearAccounts()
                
                dataProvider.eventProvider.tryEmitEvent(AccountListEvent.ShowHideProgressBar(true))
                viewModel.switchFilter(it.tag as AccountRelationFilter)
            }
        ).createTabLayout()
    }

    private fun populateView(response: AccountsListViewModel.AccountGroupUIResponse) {
        // Each attach populates the view again, so the children of the previous attach go first.
        removeAllViews()

        // Tabs appear only in paginated mode (the same flag becomes supportPagination), the tab
        // bar needs at least two tabs, and the spacer is added whenever there is at least one.
        if (props.isMaxRowsNegative()) {
            val tabs = props.tabItems
            if (!tabs.isNullOrEmpty()) {
                if (tabs.size > 1) {
                    addView(
                        generateTabView(tabs),
                        LayoutParams(
                            LayoutParams.MATCH_PARENT,
                            LayoutParams.WRAP_CONTENT
                        )
                    )
                }
                addView(createSpace(context, SBSFoundationViewModelFactory.SBSSpaceSize.SMALL))
            }
        }
        
        views[0] = createInfoPanel()
        views[1] = createWarningPanel()
        // The list starts empty and is filled later by updateVisibility through updateAccounts.
        views[2] = AccountListCurrencyView(
            pair = props to emptyList(),
            cxt = context,
            onViewMore = { viewModel.loadMore() },
            showHideFab = { visible ->
                dataProvider.eventProvider.tryEmitEvent(AccountListEvent.ShowHideFab(visible))
            },
        )

        // Every slot gets the same horizontal margin and starts hidden, leaving updateVisibility
        // to reveal at most one of them.
        views.forEach {
            addView(
                it,
                LayoutParams(
                    LayoutParams.MATCH_PARENT,
                    LayoutParams.WRAP_CONTENT,
                ).apply {
                    val margin = context.resources.getDimensionPixelSize(R.dimen.banking_horizontal_margin)
                    // Only the left and right margins change; the top and bottom keep the defaults
                    // of the new LayoutParams.
                    setMargins(margin, topMargin, margin, bottomMargin)
                }
            )
            it?.visibility = GONE
        }

        updateVisibility(response)

        dataProvider.eventProvider.tryEmitEvent(AccountListEvent.ViewPopulated)
    }

    /**
     * It only ever sets views visible, so callers hide them first. In order: empty and not
     * paginated shows the list; empty with no more pages shows the info panel; empty with more
     * pages and a sync running shows the warning; non-empty shows the list. For example, a
     * paginated empty result with hasMore true and syncInProgress false shows nothing.
     */
    private fun updateVisibility(response: AccountsListViewModel.AccountGroupUIResponse) {
        if (response.result.isSuccess) {
            // isSuccess was checked just above, so getOrNull returns the success value here.
            val result: AccountsListViewModel.AccountGroupUI = response.result.getOrNull()!!
            val accounts = result.accountGroup.accounts
            when {
                accounts.isEmpty() && !props.isMaxRowsNegative() -> {
                    (views[2] as AccountListCurrencyView).updateAccounts(response)
                    views[2]?.visibility = VISIBLE
                }
                accounts.isEmpty() && !result.accountGroup.hasMore -> {
                    (views[0] as SBSInformationPanel).visibility = VISIBLE
                }
                accounts.isEmpty() && result.accountGroup.hasMore && result.accountGroup.syncInProgress -> {
                    (views[1] as SBSInformationPanel).visibility = VISIBLE
                }
                accounts.isNotEmpty() -> {
                    (views[2] as AccountListCurrencyView).updateAccounts(response)
                    views[2]?.visibility = VISIBLE
                }
            }
        } else {
            // A failure still shows the list for a view-more request or in non-paginated mode; a
            // paginated initial or filter failure leaves every slot hidden.
            if (response.responseType == AccountsListViewModel.ResponseType.VIEW_MORE || !props.isMaxRowsNegative()) {
                (views[2] as AccountListCurrencyView).updateAccounts(response)
                views[2]?.visibility = VISIBLE
            }
        }
    }

    private fun initialize() {
        // UNDISPATCHED runs the block at once up to first(), so the collector is already waiting
        // when onAttachedToWindow calls loadInitial right after.
        coroutineScope.launch(start = CoroutineStart.UNDISPATCHED) {
            val response = viewModel.responses.first()
            if (response.result.isSuccess) {
                populateView(response)
                checkOutOfSync(response.result.getOrNull())
                updateAccounts(response.result.getOrNull())
                // Later responses (tab switch, view more, refresh) are collected after either outcome.
                listenEvents()
            } else {
                // On failure the error event is sent before the view is built, and no out-of-sync
                // or goal-screen check runs.
                val t = response.result.exceptionOrNull() ?: return@launch
                dataProvider.eventProvider.tryEmitEvent(AccountListEvent.OnError(t))
                populateView(response)
                listenEvents()
            }
        }
    }

    private fun listenEvents(): Job {
        return coroutineScope.launch {
            // Every response turns the progress bar off first, whether it succeeded or failed.
            viewModel.responses.collectLatest {
                dataProvider.eventProvider.tryEmitEvent(AccountListEvent.ShowHideProgressBar(false))
                if (it.result.isSuccess) {
                    updateVisibility(it)
                    checkOutOfSync(it.result.getOrNull())
                    updateAccounts(it.result.getOrNull())
                } else {
                    // A failure shows a short toast with the localized load-error label, then
                    // still applies the visibility rules.
                    Toast.makeText(
                        context,
                        BankingLowcodeHelper.localizeText(
                            props.accountsLoadErrorLabel ?: ""
                        ),
                        Toast.LENGTH_SHORT
                    ).show()
                    updateVisibility(it)
                }
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // The SupervisorJob means one failed child coroutine does not cancel its siblings in this
        // scope.
        coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
        // The initial filter comes from looking up the first configured tab; with no tabs it stays
        // null.
        val selectedFilter = props.tabItems?.firstOrNull()?.let { AccountsTabView.findTab(it) }?.second
        // Attaching outside a hierarchy that has a ViewTreeLifecycleOwner throws a
        // NullPointerException here.
        val lifecycleOwner = this@AccountsListView.findViewTreeLifecycleOwner()!!
        viewModel = AccountsListViewModel(
            coroutineScope = coroutineScope,
            lifecycleOwner = lifecycleOwner,
            selectedFilterRelation = selectedFilter,
            supportPagination = props.isMaxRowsNegative(),
        )

        initialize()

        // Only an explicit true from getListEnabled becomes false; false or null both become null.
        val bool = if (dataProvider.getListEnabled() == true) {
            false
        } else {
            null
        }
        viewModel.loadInitial(bool)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // This stops the response collectors, along with any work the view model started in the
        // scope it was given.
        coroutineScope.cancel()
    }
}
