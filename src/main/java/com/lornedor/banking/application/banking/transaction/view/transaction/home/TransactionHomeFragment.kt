/*
 * Shows one account's details and transactions screen, built from a low-code layout. onViewCreated
 * puts the account from the activity intent into the view model, closing the activity if there is
 * none, and then refreshAccount starts a fetch. When the fetch reports success, refreshViews loads
 * the layout and builds its rows, FAB and header through a TransactionsHomeScreenDataProvider that
 * takes this fragment as its listener. The refreshing flag is set before each fetch and cleared by
 * its result or error, and while it is set onResume does not push the account into the account
 * box. Search or transaction details screens that return RESULT_OK start a new fetch.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.home

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.view.homecard.accountslist.AccountBoxModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.view.transaction.list.SearchTextFieldClickHandler
import com.lornedor.banking.application.banking.transaction.view.transaction.list.ViewHolderClickHandler
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHomeViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.controller.TransactionsHomeScreenDataProvider
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.custom.extensibility.CustomLowCodeDependencies
import com.lornedor.foundation.lowcode.custom.extensibility.actionTypes
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * This fragment shows the Transactions list.
 *
 */
class TransactionHomeFragment : MainFragment(), ViewHolderClickHandler,
    AccountBoxModel.AccountBoxModelListener, SearchTextFieldClickHandler {

    /**
     * Holds the selected account, runs the detail fetch and can supply a pending intent to start.
     */
    private val transactionHomeViewModel: TransactionHomeViewModel by viewModel()

    /**
     * Created as a property initializer because an activity result launcher must be registered
     * before the fragment reaches STARTED. Results from both the search screen and the transaction
     * details screen come back through onActivityResult.
     */
    private val activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),  ::onActivityResult)
    /**
     * Stays null until onModelReady is called, so onResume skips the account box update until
     * then.
     */
    private var accountBox: AccountBoxModel? = null

    /**
     * True while the account details are being fetched; onResume does not update the account box meanwhile.
     */
    private var refreshing: Boolean = false

    companion object {}


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        showProgressBar(true)

        // Selects the account before refreshAccount starts the fetch.
        initArgumentBundle()

        refreshAccount()
    }

    private fun initArgumentBundle() {
        // This is null when the fragment has no activity or when the intent has no
        // "selected_account" extra.
        val account = activity?.intent?.getSerializableExtraCompat("selected_account", Account::class.java)
        @Suppress("Detekt.LabeledExpression")
        account?.run {
            transactionHomeViewModel.selectAccount(this)
            return
        }

        SBSLogger.instance.error("AccountGoalActivity", "initArgumentBundle(): Account not provided. Finishing Activity.")
        // Without an account there is nothing to show, so the screen is closed.
        activity?.finish()
    }

    override fun onResume() {
        super.onResume()
        updateScreenName("account_details")

        //Update UI
        if (refreshing.not()) {
            // When returning from another screen after loading has finished, this puts the view
            // model's current account back into the box.
            transactionHomeViewModel.currentAccount?.let {
                accountBox?.setAccount(it)
            }
            // Reports RESULT_OK to whoever started this activity.
            activity?.setResult(Activity.RESULT_OK)
        }

        // Runs on every resume and also at the end of refreshViews, and starts an activity only
        // when the view model returns an intent.
        launchIntentFromViewModel()
    }

    /**
     * Fetch the account details data and configuration for transaction list screen
     */
    private fun refreshAccount() {
        // A new LiveData is made on each call and observed with the view lifecycle. true rebuilds
        // the views, and false only clears refreshing.
        val flag = MutableLiveData<Boolean>()
        flag.observe(viewLifecycleOwner) {
            refreshing = false
            //Fetching and loading the UI for the current Account
            if (it) {
                refreshViews()
            }
        }


        // Only an SBSFoundationException is handled and then followed by a back navigation. Any
        // other error just clears refreshing.
        transactionHomeViewModel.singleLiveEvent.observe(viewLifecycleOwner) { throwDTO ->
            refreshing = false

            throwDTO.error?.let {
                if (it is SBSFoundationException) {
                    handleError(it, LowCodeController.PACKAGE.BANKING, throwDTO.status)

                    activity?.onBackPressedDispatcher?.onBackPressed()
                }
            }

        }

        // Set before the fetch starts so that an onResume arriving during the fetch leaves the
        // account box alone.
        refreshing = true
        transactionHomeViewModel.fetchAccountDetail(this, flag)
    }

    /**
     * Sets up the views for the transaction list
     */
    private fun refreshViews() {
        viewLifecycleOwner.lifecycleScope.launch {
            // The await comes right after async, so the layout from the raw resource is fully
            // loaded before anything below runs.
            val screenContentView = async { BankingLowcodeHelper.loadScreen(R.raw.banking_account_details, "account_details", requireContext()) }.await()

            //hide the loading indicator
            showProgressBar(false)

            // With no current account, the coroutine logs and stops. The progress bar is already
            // hidden at this point and the list is left unchanged.
            val account = transactionHomeViewModel.currentAccount
                ?: SBSLogger.instance.error(TransactionHomeFragment::class.java.simpleName, "onViewCreated() - No account found").run { return@launch }

            // Fired by the FAB when its action is scroll to top. The provider passes it on to the
            // list.
            val scrollToTopLiveEvent =  MutableLiveData<Unit>()

            // The fragment goes in three times, once for each listener interface it implements.
            // The action lambda forwards only String actions to performAction and ignores anything
            // else.
            val dependencies = TransactionsHomeScreenDataProvider(
                account,
                this@TransactionHomeFragment,
                this@TransactionHomeFragment,
                this@TransactionHomeFragment,
                fab,
                scrollToTopLiveEvent,
                { action -> (action as? String)?.let(::performAction) },
                ::showProgressBar,
                ::showErrorUI,
            )

            val viewFactory = BankingViewModelFactory(
                context = requireContext(),
                screenDataProvider = dependencies,
            )


            // Clearing the container first stops a repeat refresh (after RESULT_OK) from adding
            // the rows twice. A spacer follows each view. When contents is null, the container is
            // left as it was.
            screenContentView?.contents?.let { rows ->
                listContainer?.removeAllViews()
                val views = viewFactory.createViews(rows)


                views.forEach {
                    addToListContainer(it)
                    addToListContainer(
                        requireContext().createSpace()
                    )
                }
            }

            contentView?.visibility = View.GONE

            //Handling FAB Actions
            screenContentView?.fab?.let { fabElement ->
                setupFab(fabElement) {
                    // The scroll-to-top action is handled here in the fragment. Every other FAB
                    // action is routed as an intent.
                    if (fabElement.action == RoutingActionIntent.ACTION.SCROLL_TO_TOP.actionName) {
                        scrollToTopLiveEvent.value = Unit //scroll up
                    } else {
                        performAction(action = fabElement.action)
                    }
                }
            }

            // Called even when the layout has no header. In that case only the support action bar
            // is set.
            setupHeader(screenContentView?.header, dependencies)
        }

        // Runs straight after the coroutine is launched, so usually before the views are built.
        launchIntentFromViewModel()
    }

    /**
     * Route to the specified action using FoundationRoutingActionIntent
     *
     * @param action the action that will be used to determine the destination of the route
     */
    private fun performAction(action: String) {
        // Nothing happens if the action maps to no intent.
        requireContext().let { context ->
            RoutingActionIntent.getIntent(context, action)?.let { intent ->
                startActivity(intent)
            }
        }
    }

    private fun setupHeader(headerDto: SBSHeaderElementDTO?, dependencies: TransactionsHomeScreenDataProvider) {
        header?.apply {
            (activity as? AppCompatActivity)?.setSupportActionBar(this)

            // The navigation icon and its back listener are set only when the layout supplies a
            // header.
            headerDto?.let { hd ->
                HeaderModel(
                    packageName = LowCodeController.PACKAGE.BANKING,
                    sbsHeader = this,
                    context = this@TransactionHomeFragment.context,
                    dto = hd,
                ).apply {
                    applyToHeader()

                    // A menu action runs only if the configured custom action provider lists its
                    // identifier. The provider then gets the same screen dependencies as the
                    // views.
                    populateMenu(true) { menuAction ->
                        val lowCodeDependencies: CustomLowCodeDependencies? =
                            ApplicationConfiguration.getInstance().customLowCodeDependencies
                        lowCodeDependencies?.actionProvider?.let { provider ->
                            provider.actionTypes?.contains(menuAction.identifier)?.let { contains ->
                                if (contains) {
                                    provider.execute(menuAction.identifier, requireContext(), dependencies)
                                }
                            }
                        }
                    }
                }
                setNavigationIconByString("outline_arrow_back_24")
                setNavigationOnClickListener {
                    onNavigationIconClick(it)
                }
            }
        }
    }

    private fun onNavigationIconClick(view: View) {
        (activity as? AppCompatActivity)?.onBackPressedDispatcher?.onBackPressed()
    }

    /**
     * No activity is started when the view model returns null.
     */
    private fun launchIntentFromViewModel() {
        transactionHomeViewModel.getAccountDetailIntent(requireContext())?.let { intent ->
            startActivity(intent)
        }
    }

    /**
     * Routes a [SBSFoundationException] to the error handler; any other [Throwable] is ignored.
     *
     * @param throwable The Throwable to handle
     */
    private fun showErrorUI(throwable: Throwable) {
        (throwable as? SBSFoundationException)?.let {
            handleError(it, LowCodeController.PACKAGE.BANKING)
        }
    }

    /**
     * Started through the launcher so that a RESULT_OK from search sends this screen through
     * onActivityResult and refreshes the account.
     */
    override fun onSearchTextFieldClick() {

        context?.let {

            RoutingActionIntent.getIntent(it, "transactions_search")?.also { intent ->
                activityResultLauncher.launch(intent)
            }
        }

    }
    /**
     * Called back by the account box created in refreshViews, which gives onResume a target to
     * update.
     */
    override fun onModelReady(accountBoxModel: AccountBoxModel) {
        accountBox = accountBoxModel
    }

    /**
     * Handles the result of the screens launched with [activityResultLauncher].
     */
    private fun onActivityResult(result: ActivityResult) {
        // For example, when the details screen returns RESULT_OK, the OK is passed on to this
        // activity's caller, the progress bar is shown and the account is fetched again. Any other
        // result code is ignored.
        if (result.resultCode == Activity.RESULT_OK) {
            activity?.setResult(Activity.RESULT_OK)

            showProgressBar(true)

            refreshAccount()
        }
    }

    /**
     * Opens the transaction details screen.
     */
    override fun onItemClick(item: TransactionHubViewModel) {
        context?.let { it ->
            RoutingActionIntent.buildIntentForAction(it, RoutingActionIntent.ACTION.TRANSACTION_DETAILS)?.also {
                // The clicked transaction goes to the details screen under the "transaction" key.
                it.putExtra("transaction", item)
                activityResultLauncher.launch(it)
            }
        }
    }

    /**
     * Shows the Contact Us flyout.
     */
    private fun showContactUsFlyout() {
        // Uses the fragment's lifecycleScope, so the coroutine is cancelled if the fragment is
        // destroyed.
        lifecycleScope.launch {
            ContactUsFlyout.showFlyout(requireContext(), parentFragmentManager)
        }
    }

}
