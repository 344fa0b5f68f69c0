/*
 * Builds the banking home card from a low-code screen description held by the view model. Each
 * time the view model signals it has loaded, the fragment builds the header and creates one view
 * per content item; the views stay hidden until the accounts list reports it has populated. A
 * HomeAccountsDataProvider created on each load sends button actions back to handleButtonAction.
 * Its event flow is collected to reveal views, report errors or show the out-of-sync panel. The
 * errorOccurred flag is shared by handleError, that collector and onResume, so an error is
 * reported once and the next resume skips a reload.
 */
package com.lornedor.banking.application.banking.account.view.homecard

import android.os.Bundle
import android.view.View
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.viewmodel.AccountsHomeCardFragmentViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.core.banking.accounts.controller.HomeAccountsDataProvider
import com.lornedor.banking.core.common.eventprovider.FlowEventProvider
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSMenuAction
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.uicomponents.view.extensions.toLowerCamelCase
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountsListView
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class AccountsHomeCardFragment : MainFragment() {

    private val viewModel: AccountsHomeCardFragmentViewModel by viewModel()
    /**
     * Set by handleError; while it is true, further list errors are not reported, and the next
     * onResume clears it instead of refreshing.
     */
    private var errorOccurred = false

    private var flowEventProvider: FlowEventProvider? = null
    private var designElementEventsJob: Job? = null

    /**
     * Every view created for the current screen contents, the out-of-sync panel included; cleared
     * and refilled on each load.
     */
    private val accountViews = ArrayList<View>()
    /**
     * Stays out of the reveal loops, so it only becomes visible on an OutOfSyncReceived event.
     */
    private var outOfSyncPanel: View? = null

    private fun createScreenHeader(screenViewDTO: SBSScreenViewDTO?) {
        // Nothing is built unless both the fragment's header view and the screen's header DTO are
        // non-null.
        header?.let { foundationHeader ->
            screenViewDTO?.header?.let { sbsHeaderDTO ->
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING,
                    foundationHeader,
                    foundationHeader.context,
                    viewModel.applyMessageBadge(sbsHeaderDTO)
                ).apply {
                    setup()
                    configureHeaderNavigation()
                    // Clearing first keeps a repeat load from adding the menu items twice; content
                    // descriptions are applied only after populateMenu has created the items.
                    foundationHeader.toolbarMenu.clear()
                    populateMenu(true) {
                        onHeaderMenuItemClicked(it)
                    }
                    applyEmailContentDescriptions()
                }
            }
        }
    }

    private fun disableSwipeRefresh() {
        // Pull-to-refresh is turned off on the activity's layout with id X, if that view exists.
        activity?.findViewById<SwipeRefreshLayout>(R.id.X)?.isEnabled = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        observeViewModel()
        disableSwipeRefresh()
    }

    private fun handleButtonAction(action: String) {
        context?.let {
            RoutingActionIntent
                .getIntent(it, action)?.let { intent ->
                    if (RoutingActionIntent.ACTION
                        .findAction(action) == RoutingActionIntent.ACTION.KYC_VERIFICATION
                    ) {
                        // The KYC attributes may be null, and a null extra is still put on the
                        // intent.
                        val kycDetails =
                            viewModel.getKycStatusResult()?.getOrNull()?.data?.attributes

                        intent.putExtra("extra_kyc_review_data", kycDetails)
                    }
                    startActivity(intent)
                    // Returning here means the debug log below runs only when no intent matched
                    // the action.
                    return
                }
            SBSLogger.debug(
                "AccountHomeCardFragment",
                "handleButtonAction(): no intent found for the action $action"
            )
        }
    }

    private fun observeViewModel() {
        // Each emission rebuilds the header and the content from the view model's current screen.
        viewModel.loaded.observe(viewLifecycleOwner) {
            createScreenHeader(viewModel.screen)
            onDataLoaded(viewModel.screen)
        }
    }

    private fun listenDesignElementEvents() {
        // The previous collector is cancelled because each load replaces the provider, so only one
        // collector runs at a time.
        designElementEventsJob?.cancel()
        designElementEventsJob = lifecycleScope.launch {
            // If there is no provider yet, the flow is null and the coroutine ends at once.
            flowEventProvider?.sharedFlow?.collect {
                when (it) {
                    is AccountsListView.AccountListEvent.ViewPopulated -> {
                        accountViews.filter { accountView -> accountView != outOfSyncPanel }
                            .forEach { filtered -> filtered.visibility = View.VISIBLE }
                        setBlurEnabled(false)
                    }

                    is AccountsListView.AccountListEvent.OnError -> {
                        // Only the first error is reported until onResume resets the flag.
                        if (!errorOccurred) {
                            handleError(
                                it.throwable as? SBSFoundationException,
                                LowCodeController.PACKAGE.BANKING
                            )
                        }
                    }

                    is AccountsListView.AccountListEvent.OutOfSyncReceived -> {
                        outOfSyncPanel?.visibility = View.VISIBLE
                    }

                    else -> {
                        // nothing
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun onDataLoaded(screenContentView: SBSScreenViewDTO?) {
        val localContext = requireContext()

        val kycAttributes = viewModel.getKycStatusResult()?.getOrNull()?.data?.attributes

        // A new provider is made on every load; its action callback casts the action to String
        // before routing.
        val homeAccountsDataProvider = HomeAccountsDataProvider(
            { action ->
                handleButtonAction(action as String)
            },
            kycAttributes
        )
        // The provider must be stored before listenDesignElementEvents runs, since the collector
        // reads this field.
        flowEventProvider = homeAccountsDataProvider.eventProvider
        listenDesignElementEvents()

        val bankingViewModelFactory =
            BankingViewModelFactory(localContext, homeAccountsDataProvider)

        screenContentView?.contents?.let { contents ->
            listContainer?.removeAllViews()
            accountViews.clear()
            // The index links each created view back to its content item, which relies on
            // createViews returning one view per content entry, in the same order.
            bankingViewModelFactory.createViews(contents).forEachIndexed { index: Int, view: View ->

                if (contents[index].identifier?.contains("account-out-of-sync-error-panel") == true) {
                    outOfSyncPanel = view
                }
                accountViews.add(view)
                // Views stay GONE until a ViewPopulated event or the no-account-list branch below
                // reveals them.
                view.visibility = View.GONE
                addToListContainer(view)
                // A spacer view follows every content view.
                addToListContainer(requireContext().createSpace())
            }
        }
        // This undoes the INVISIBLE set in refreshContent, even when the screen had no contents.
        listContainer?.visibility = View.VISIBLE

        // Without an account list the views are shown right away rather than on a ViewPopulated
        // event, and the blur is removed; the out-of-sync panel stays hidden either way.
        if (!viewModel.hasAccountList()) {
            accountViews.filter { accountView -> accountView != outOfSyncPanel }
                .forEach { filtered -> filtered.visibility = View.VISIBLE }
            setBlurEnabled(false)
        }
    }

    private fun onHeaderMenuItemClicked(sbsAction: SBSMenuAction) {
        val action = sbsAction.identifier
        // Menu actions are routed by the item's identifier, and an unmatched identifier is ignored
        // without logging.
        context?.let { localContext ->
            RoutingActionIntent
                .getIntent(localContext, action)?.let { intent ->
                    startActivity(intent)
                }
        }
    }

    /**
     * For the header toolbar email items: copy the item's contentDescription onto
     * its action view so accessibility services can read it.
     */
    private fun applyEmailContentDescriptions() {
        header?.toolbarMenu?.let { menu ->
            for (i in 0 until menu.size()) {
                val item = menu.getItem(i)
                val contentDesc = item.contentDescription
                // An item counts as an email item only when its content description equals the
                // lower camel case form of one of these two names.
                val isEmailItem = contentDesc == "email".toLowerCamelCase() ||
                    contentDesc == "mark_email_unread".toLowerCamelCase()
                if (isEmailItem) {
                    item.actionView?.let { actionView ->
                        actionView.contentDescription = contentDesc
                    }
                }
            }
        }
    }

    override fun handleError(
        sbsFoundationException: SBSFoundationException?,
        packageName: LowCodeController.PACKAGE,
        status: Resource.STATUS?
    ) {
        super.handleError(sbsFoundationException, packageName, status)
        // The flag is set after the base handling so that later list errors are suppressed.
        errorOccurred = true
    }

    override fun refreshContent() {
        // Blur and INVISIBLE keep the list's layout space while the old content is hidden until
        // the new fetch loads.
        setBlurEnabled(true)
        listContainer?.visibility = View.INVISIBLE

        viewModel.fetchData(
            requireContext(),
            viewLifecycleOwner
        )
    }

    override fun onResume() {
        super.onResume()
        updateScreenName("home")

        // After an error, this resume only removes the blur and clears the flag; the following
        // resume refreshes again.
        if (errorOccurred) {
            setBlurEnabled(false)
            errorOccurred = false
        } else {
            refresh()
        }
    }

    companion object {}
}
