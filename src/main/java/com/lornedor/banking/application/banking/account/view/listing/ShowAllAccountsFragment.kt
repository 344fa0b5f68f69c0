/*
 * Shows the user's accounts as a screen built from a low-code description. Each resume or
 * pull-to-refresh hides the list, shows the progress bar, loads the screen and passes it to
 * onDataLoaded. onDataLoaded creates a new data provider, restarts collection of that provider's
 * shared flow, rebuilds the content views as hidden, and then sets up the header and the FAB.
 * Events from that flow later reveal the views, switch the progress bar, report errors, show the
 * out-of-sync panel and record the list size for the FAB. Results from the two activity launchers
 * either fetch a new token or reload the content.
 */
package com.lornedor.banking.application.banking.account.view.listing

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountsListView.AccountListEvent
import com.lornedor.banking.application.banking.account.viewmodel.ShowAllAccountsFragmentViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.controller.ShowAllAccountsDataProvider
import com.lornedor.banking.core.common.eventprovider.FlowEventProvider
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.data.network.NetworkMonitor
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.onboarding.ui.addaccount.AddAccountFlyout
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * The fragment that handles the list of all the accounts.
 */
class ShowAllAccountsFragment : MainFragment() {

    override fun refreshContent() {
        // Passes null rather than true, which keeps a plain reload apart from the swipe path that
        // passes true.
        refreshAccounts(null)
    }

    override fun onResume() {
        super.onResume()
        // The name is set again on every resume because goToAccountOpening changes it to
        // "add_account".
        updateScreenName("all_accounts")
        // Each resume reloads the whole screen, so coming back from any started activity rebuilds
        // the list.
        refreshContent()
    }

    /** Size of the account list, used to decide whether the FAB follows the scrolling */
    private var scrollOffset = 0

    /** Represents the Error Panel that will be displayed when out of sync */
    private var outOfSyncPanel: View? = null

    /** ViewModel of the Fragment */
    private val viewModel by viewModel<ShowAllAccountsFragmentViewModel>()

    /** Shared Flow Event Provider. */
    private var eventProvider: FlowEventProvider? = null

    /** Collector of the current event provider's shared flow. */
    private var eventsJob: Job? = null

    /** Launcher for the add account flyout */
    private var addAccountLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // When the AddAccount gets properly closed, rebuild the token.
            lifecycleScope.launch {
                SBSFoundation.auth.fetchToken(MutableLiveData())
            }
        }
    }

    private fun listenDesignElementEvents() {
        // onDataLoaded makes a new provider on every load, so the old collector is cancelled
        // first; otherwise it would keep reacting to the previous provider's events.
        eventsJob?.cancel()
        @Suppress("DuplicatedCode")
        eventsJob = lifecycleScope.launch {
            // If eventProvider is null, nothing is collected and the job ends at once.
            eventProvider?.sharedFlow?.collect { event ->
                when (event) {
                    is AccountListEvent.ViewPopulated -> {
                        // The out-of-sync panel stays hidden here; only OutOfSyncReceived makes it
                        // visible.
                        contentViews.filter { it != outOfSyncPanel }.forEach {
                            it.visibility = View.VISIBLE
                        }
                        showProgressBar(false)
                    }

                    is AccountListEvent.ShowHideProgressBar -> {
                        showProgressBar(event.show)
                    }

                    is AccountListEvent.OnError -> {
                        // refreshAccounts left the container INVISIBLE, so it is shown again
                        // before the error is handled.
                        listContainer?.visibility = View.VISIBLE
                        // A throwable that is not an SBSFoundationException is passed on as null.
                        showError(event.throwable as? SBSFoundationException)
                    }

                    AccountListEvent.OutOfSyncReceived -> {

                        // onDataLoaded sets the top padding back to 0 on every rebuild, so this
                        // extra spacing lasts only for the current load.
                        scrollView?.apply {
                            // Adjust the top spacing of the ScrollView to account for the Error Panel
                            // that is displayed when out of sync.
                            val topSpacingToAdjust =
                                this@ShowAllAccountsFragment.resources.getDimension(R.dimen.banking_chip_margin).toInt()
                            // Only the top padding changes; the other three sides keep their
                            // current values.
                            setPadding(
                                paddingLeft,
                                topSpacingToAdjust,
                                paddingRight,
                                paddingBottom
                            )
                        }

                        outOfSyncPanel?.visibility = View.VISIBLE
                    }

                    is AccountListEvent.ShowHideFab -> {
                        // Keep the account list size used for the FAB visibility
                        scrollOffset = event.listSize
                    }
                }
            }
        }
    }

    /**
     * Refresh the view and hide the list.
     */
    private fun refreshAccounts(pullToRefresh: Boolean?) {
        showProgressBar(true)
        // INVISIBLE keeps the container's layout space while the screen reloads.
        listContainer?.visibility = View.INVISIBLE
        refreshView(pullToRefresh = pullToRefresh)
    }

    private fun refreshView(pullToRefresh: Boolean?) {
        // The coroutine is bound to the fragment's lifecycle, so onDataLoaded is never reached if
        // the fragment is destroyed before loadScreen returns.
        lifecycleScope.launch {
            val screenContentView = BankingLowcodeHelper
                .loadScreen(
                    R.raw.banking_all_accounts,
                    "all_accounts",
                    requireContext()
                )

            onDataLoaded(screenContentView, pullToRefresh)
        }
    }

    /** Enable the refresh layout using the parent layout */
    private fun enableSwipeRefresh() {
        // Does nothing when there is no bottomLayout or when its parent is not a ViewGroup.
        val rootLayout = bottomLayout ?: return
        val parent = rootLayout.parent as? ViewGroup ?: return

        // The index is kept so the refresh layout takes the root's exact place among its siblings.
        val index = parent.indexOfChild(rootLayout)
        parent.removeViewAt(index)

        val refreshLayout = SwipeRefreshLayout(requireContext()).also {
            // The refresh layout takes over the root's layout params, so the wrapped content fills
            // the same space as before.
            it.layoutParams = rootLayout.layoutParams
            it.setDistanceToTriggerSync(SWIPE_REFRESH_DISTANCE)
            it.addView(rootLayout)

            it.setOnRefreshListener {
                // The swipe spinner is stopped at once; the fragment's own progress bar shows the
                // reload instead.
                it.isRefreshing = false
                refreshAccounts(pullToRefresh = true)
            }
        }

        parent.addView(refreshLayout, index)
    }

    /**
     * SWIPE_REFRESH_DISTANCE goes to setDistanceToTriggerSync, which measures it in pixels.
     */
    companion object {

        /**
         * The distance to trigger the SwipeRefreshLayout sync. The progress indicator will be triggered when pulled down to this distance.
         */
        private const val SWIPE_REFRESH_DISTANCE = 800
    }

    private fun goToAccountOpening(sbsAction: SBSMenuAction) {
        // A route that resolves directly for the identifier wins: the activity starts and the
        // method returns before the add-account flyout or the routing launcher.
        RoutingActionIntent.getIntent(
            requireContext(),
            sbsAction.identifier
        )?.also {
            startActivity(it)
            return
        }

        if (sbsAction.identifier == "accounts_management_add_account") {
            showProgressBar(true)
            val flow = viewModel
            updateScreenName("add_account")
            // Tracking goes through the view model, which is also the flow passed to the flyout
            // and its item-selection callback.
            flow.trackAddAccountStarted()

            // The flyout drives the fragment's progress bar, and its launcher is
            // addAccountLauncher, whose OK result fetches a new token.
            AddAccountFlyout.Builder(requireContext())
                .setLoader(::showProgressBar)
                .setItemSelectionCallback(true, flow::trackAccountSelected)
                .setLauncher(addAccountLauncher)
                .setPackageName(LowCodeController.PACKAGE.BANKING)
                .setCallback { definedAction ->
                    RoutingActionIntent.getIntent(
                        requireContext(),
                        definedAction
                    )?.also {
                        startActivity(it)
                    }
                }
                .build()
                .showAddAccountFlyout(flow)
        } else {
            context?.also { context ->
                RoutingActionIntent.getIntent(context, sbsAction.identifier)?.also {
                    routingLauncher.launch(it)
                }
            }
        }
    }

    /**
     * Holds the views created from the current screen's contents, in order; onDataLoaded clears
     * and refills it on each load, and ViewPopulated reveals all of them except the out-of-sync
     * panel.
     */
    private val contentViews: MutableList<View> = mutableListOf()

    private val routingLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result: ActivityResult ->
        if (result.resultCode == Activity.RESULT_OK) {
            // An OK result from a routed activity reloads the content with the progress bar
            // showing.
            showProgressBar(true)
            refreshContent()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The swipe wrapper is installed once, after the view exists, because bottomLayout must
        // already be attached to a parent.
        enableSwipeRefresh()
    }

    fun onDataLoaded(screenContentView: SBSScreenViewDTO?, pullToRefresh: Boolean?) {

        // A new provider is made for each load and carries the pullToRefresh flag; its event
        // provider replaces the old one before the views are built.
        val controller = ShowAllAccountsDataProvider(
            pullToRefresh = pullToRefresh
        )

        eventProvider = controller.eventProvider

        listenDesignElementEvents()

        val factory = BankingViewModelFactory(requireContext(), controller)

        screenContentView?.let {
            it.contents?.let {
                listContainer?.removeAllViews()
                contentViews.clear()

                // Each created view is paired with the content entry at the same index, so this
                // relies on createViews returning one view per entry, in order.
                factory.createViews(it).forEachIndexed { index, v ->

                    if(it[index].identifier?.contains("account-out-of-sync-error-panel") == true) {
                        // Check if the item in the page is an Error Panel.
                        outOfSyncPanel = v
                    }

                    // Every view starts GONE and appears only through the branch below or through
                    // a ViewPopulated event.
                    v.visibility = View.GONE
                    contentViews.add(v)
                    addToListContainer(v)
                }

                // Without an "account-list" entry, the views are shown and the progress bar is
                // hidden right away instead of waiting for ViewPopulated.
                if(!it.any{ it.type == "account-list" }) {
                    contentViews.filter { it != outOfSyncPanel }.forEach {
                        it.visibility = View.VISIBLE
                    }
                    showProgressBar(false)
                }

                scrollView?.also {
                    // Reset the top padding of the scroll view.
                    it.setPadding(it.paddingLeft, 0, it.paddingRight, it.paddingBottom)
                }

                // The listener uses scrollOffset, which ShowHideFab events fill in after the list
                // is populated.
                attachScrollListener()
            }

        }

        header?.also { header ->
            header.toolbarMenu?.clear()

            // The toolbar menu was cleared just before this, so binding again does not add the
            // same items twice.
            screenContentView?.header?.also { headerDto ->
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING,
                    header,
                    context,
                    headerDto
                ).also {
                    it.bind()
                    configureHeaderNavigation()
                    // Taps on menu items go to goToAccountOpening.
                    it.populateMenu(true, ::goToAccountOpening)
                }
            }

            // Accessibility for the add account menu item after its setup
            header.toolbarMenu.let { menu ->
                for (i in 0 until menu.size()) {
                    val item = menu.getItem(i)
                    // The item is found by its content description "addNewPayee", and its action
                    // view then gets the localized add-account text.
                    if (item.contentDescription == "addNewPayee") {
                        item.actionView?.contentDescription =
                            BankingLowcodeHelper.localizeText("accounts_management_add_account")
                    }
                }
            }
        }

        screenContentView?.fab?.let { fabDto ->
            setupFab(fabDto) {
                // SCROLL_TO_TOP is matched ignoring case and scrolls only when the scroll view is
                // a NestedScrollView; any other action is routed as an intent.
                if (fabDto.action.equals(RoutingActionIntent.ACTION.SCROLL_TO_TOP.actionName, ignoreCase = true)) {
                    (scrollView as? NestedScrollView)?.smoothScrollTo(0, 0)
                } else {
                    RoutingActionIntent.getIntent(requireContext(), fabDto.action)?.also { action ->
                        startActivity(action)
                    }
                }
            }
        }

        listContainer?.visibility = View.VISIBLE
    }

    private fun attachScrollListener() {
        scrollView?.setOnScrollChangeListener { _, _, scrollY, _, _ ->
            // Only long lists toggle the FAB while scrolling
            if (scrollOffset >= 13) {
                // Only when the list size is 13 or more: with 20 items the FAB hides at scrollY 0
                // and shows once the user scrolls; with 12 items scrolling leaves it alone.
                if (scrollY == 0) fab?.hide() else fab?.show()
            }
        }
    }

    private fun showError(sbsFoundationException: SBSFoundationException?) {

        // When there is no connection, the error is reported as OFFLINE_ERROR; otherwise as ERROR.
        val status = if (!NetworkMonitor.isConnected) {
            Resource.STATUS.OFFLINE_ERROR
        } else {
            Resource.STATUS.ERROR
        }

        handleError(
            sbsFoundationException,
            LowCodeController.PACKAGE.BANKING,
            status
        )

        // After the error is handled, a back press is sent, so an error takes the user off this
        // screen.
        activity?.onBackPressedDispatcher?.onBackPressed()
    }
}
