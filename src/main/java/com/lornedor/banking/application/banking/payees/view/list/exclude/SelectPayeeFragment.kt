/*
 * Shows a payee-selection screen whose layout comes from low-code screen definitions, and sends
 * the user on to payment, contact, search, detail and add-account flows. refreshData loads the
 * screen definition and then either renders only a refresh panel or calls reloadAllData, which
 * resets combinedData and starts four loads: payment types, accounts, the recent-beneficiaries
 * widget and the paged beneficiary list. The combinedData observer waits until payment types,
 * accounts, widget state and the paged list have all arrived. It then stores them in the lateinit
 * fields and calls initUI, which builds a PayeeListScreenDataProvider and renders the views.
 * Button taps go through startButtonAction; send-money chooses a payment type directly or through
 * a bottom-sheet flyout. Errors open an error activity through activityLauncher, and its OK result
 * returns the user either back or to the home screen.
 */
package com.lornedor.banking.application.banking.payees.view.list.exclude

import android.Manifest
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import androidx.paging.PagedList
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesListViewModel
import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesWidgetViewModel
import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.ViewState
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.payees.view.search.exclude.PayeeSearchActivity
import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeViewModel
import com.lornedor.banking.application.utils.PermissionUtils
import com.lornedor.banking.application.utils.wrapAppNameInDescription
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.entities.FetchedAccountsResult
import com.lornedor.banking.core.banking.accounts.internal.AccountExtensions
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.controller.PayeeListScreenDataProvider
import com.lornedor.banking.core.banking.payees.controller.PayeeScreenRefreshPanelDataProvider
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesData
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentTypesResponse
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.base.DialogHelper
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.FlyoutMenuProvider
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.base.SFoundationBaseActivity
import com.lornedor.foundation.common.listeners.QuadrupleMediatorLiveData
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.dao.sharedpreferences.RepositoryPreferences
import com.lornedor.foundation.data.dao.sharedpreferences.SharedPreferencesRepositoryImpl
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.onboarding.ui.addaccount.AddAccountFlyout
import java.io.Serializable
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class SelectPayeeFragment : MainFragment() {

    private val selectPayeeViewModel by viewModel<SelectPayeeViewModel>()

    private val beneficiariesListViewModel by viewModel<BeneficiariesListViewModel>()

    private val beneficiariesWidgetViewModel by viewModel<BeneficiariesWidgetViewModel>()

    /**
     * Used both as the fragment-manager tag of the bottom sheet and as the log tag in
     * startButtonAction.
     */
    private val flyoutTag = "flyoutTag"

    /**
     * A single sheet instance is reused for every payment-type flyout, so onPaymentTypeSelected
     * and openActionReference dismiss the same object that showSelectPaymentTypeFlyout showed.
     */
    private val bottomSheet = SBSBottomSheetFragment()

    /**
     * Set only in showPaymentsError and never cleared, so this fragment instance launches the
     * ERROR-status error screen at most once.
     */
    private var errorShown = false

    private lateinit var repositorySharedPreferences: RepositoryPreferences


    /**
     * Both launchers are registered in property initializers, which runs while the fragment is
     * being constructed; the activity-result API requires registration before the fragment is
     * created.
     */
    private val permissionLauncher: ActivityResultLauncher<String> =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) { isGranted ->
            onPermissionResult(isGranted)
        }

    /**
     * Receives the result of the error screen that showPaymentsError launches; see
     * onActivityResultReturn.
     */
    private val activityLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onActivityResultReturn(result)
        }

    /**
     * Typed in the order the constructor receives its sources: payment types, account-fetch event,
     * widget ViewState, paged beneficiaries. The observer in setupObservables destructures it in
     * that same order.
     */
    private var combinedData: QuadrupleMediatorLiveData<PaymentTypesResponse?,
            Event<FetchedAccountsResult>, ViewState, PagedList<Beneficiary>>? = null

    private lateinit var allPayees: PagedList<Beneficiary>

    private lateinit var recentBeneficiaries: List<Beneficiary>

    private lateinit var accounts: List<Account>

    private var accountFrom: Account? = null

    /**
     * Only ever assigned true, so it is either null or true; it is passed as-is to the view models
     * and to the search screen.
     */
    private var fromFutureTransfer: Boolean? = null

    private lateinit var paymentTypes: List<PaymentTypesData>

    private var selectedPaymentTypes: Set<String>? = null

    private var screenContent: SBSScreenViewDTO? = null

    /**
     * paymentType and paymentTypeId are filled by startContactsFlow, because launchContactList
     * reads them from fields, including when it runs later from the argument-less permission
     * callback.
     */
    private lateinit var paymentType: String

    private lateinit var paymentTypeId: String

    private lateinit var internalPaymentTypeList: Set<PaymentTypesData>

    /**
     * Holds the coroutine that loads and shows the payment-type flyout, so onHiddenChanged can
     * cancel it.
     */
    private var paymentTypeJob: Job? = null

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Must run before anything reads repositorySharedPreferences, which
        // requestContactsPermission and onPermissionResult do.
        repositorySharedPreferences = SharedPreferencesRepositoryImpl(context)

        initViewModel()

        // accountFrom stays null unless the host intent carries the manage-account flag; every
        // screen launched from here receives it as key_account_from.
        if (isFromManageAccount()) {
            accountFrom = selectPayeeViewModel.getCurrentAccount()
        }

        if (activity?.intent?.getBooleanExtra("key_from_future_transfer_payments", false) == true) {
            fromFutureTransfer = true
        }

        beneficiariesListViewModel.setFromFutureTransfer(fromFutureTransfer)

        val currentActivity = activity

        // The back handler is only installed when the host is a FragmentHostActivity; in other
        // hosts back behaves as the activity defines.
        if (currentActivity is FragmentHostActivity) {
            registerBackPressHandler()
        }

        // combinedData must be assigned before setupObservables, which observes it through a safe
        // call and would attach nothing if it were still null.
        combinedData =
            QuadrupleMediatorLiveData(
                selectPayeeViewModel.getPaymentTypesLiveData(),
                selectPayeeViewModel.getAccountEvents(),
                beneficiariesWidgetViewModel.beneficiariesLiveData,
                beneficiariesListViewModel.createPagedList()
            )
        setupObservables()
    }

    private fun isFromManageAccount(): Boolean {
        return activity?.intent?.getBooleanExtra("key_from_manage_account", false) ?: false
    }

    private fun loadAccounts() {
        selectPayeeViewModel.fetchAllAccounts(
            null, AccountExtensions.AccountStateType.ACTIVE
        )
    }

    private fun loadBeneficiaries() {
        beneficiariesListViewModel.invalidateDataSource()
    }

    private fun loadPayeeData() {
        selectPayeeViewModel.fetchPaymentTypes(this, fromFutureTransfer)
    }

    /**
     * If the host is not an SFoundationBaseActivity, no widget load starts here. The observer then
     * never receives a ViewState from this call and does not reach onPayeesLoaded.
     */
    private fun loadBeneficiaryWidget() {
        val foundationBaseActivity = activity as? SFoundationBaseActivity
        foundationBaseActivity?.let {
            beneficiariesWidgetViewModel.loadBeneficiaries(it, fromFutureTransfer)
        }
    }

    override fun onResume() {
        super.onResume()
        refresh()
        updateScreenName("select_payee")
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Cancelling on hide stops a pending payment-type flyout from opening over a screen that
        // is no longer shown.
        if (hidden) {
            paymentTypeJob?.cancel()
        }
    }

    private fun onItemTapped(beneficiary: Beneficiary) {
        val intent = Intent(activity, PayeeDetailsActivity::class.java).apply {
            putExtra("key_beneficiary", beneficiary)
            putExtra("key_account_from", accountFrom)
        }
        startActivity(intent)
    }

    /**
     * Called only from the combinedData observer, after accounts, recent beneficiaries and
     * payment-type fields are set. initUI reads all of them, then the content is revealed.
     */
    private fun onPayeesLoaded(payees: PagedList<Beneficiary>) {
        allPayees = payees

        initUI()

        setContentVisibility(false)

    }

    /**
     * A response with null data leaves selectedPaymentTypes and internalPaymentTypeList untouched.
     * The observer only calls this when data is non-null, so internalPaymentTypeList is set before
     * initUI reads it.
     */
    private fun storePaymentTypes(paymentTypesResponse: PaymentTypesResponse) {
        paymentTypesResponse.data?.let {
            selectedPaymentTypes = selectPayeeViewModel.getInternalTransferIds(it)
            internalPaymentTypeList = selectPayeeViewModel.filterInternalTransferData(it)
        }
    }

    private fun storeRecentBeneficiaries(state: ViewState) {
        // The when is used as a value without an else, so these two branches cover every
        // ViewState.
        recentBeneficiaries = when (state) {
            is ViewState.InfoView ->
                state.beneficiaries

            is ViewState.EmptyState -> {
                emptyList()
            }
        }
    }

    private fun initUI() {
        // snapshot() copies only the items the PagedList has loaded so far, so later pages are not
        // in this filtered list until the screen is rebuilt.
        val beneficiaries = beneficiariesListViewModel.toBeneficiaryList(allPayees.snapshot())
        // Both the full and the recent lists are filtered against the same source account and
        // account list, so the two sections stay consistent with each other.
        val filteredBeneficiaries =
            selectPayeeViewModel.filterBeneficiaries(accountFrom, accounts, beneficiaries)
        val recentBeneficiaries =
            selectPayeeViewModel.filterBeneficiaries(accountFrom, accounts, this.recentBeneficiaries)
        val filteredPaymentList = selectPayeeViewModel.filterPaymentTypes(
            accountFrom, accounts, selectPayeeViewModel.getPaymentTypesResponse()
        )

        // The provider receives callbacks for buttons, item taps, refresh, search and, through the
        // trailing lambda, add-account; both add-payee flags are passed as false.
        val screenDataProvider = PayeeListScreenDataProvider(
            filteredBeneficiaries,
            recentBeneficiaries,
            accounts,
            paymentTypes,
            { button -> startButtonAction(button) },
            { beneficiary -> onItemTapped(beneficiary) },
            { refreshView() },
            { onSearchTapped() },
            accountFrom,
            internalPaymentTypeList,
            filteredPaymentList,
            isSupportsAddPayeeOrInternalTransfer = false,
            isSupportsAddPayee = false
        ) { onTapAddAccount() }

        val factory = BankingViewModelFactory(requireContext(), screenDataProvider)

        renderScreen(factory)
    }

    private fun onSearchTapped() {
        val intent = Intent(activity, PayeeSearchActivity::class.java).apply {
            putExtra("key_account_from", accountFrom)
            // The as? cast puts null in the extra when the list implementation is not
            // Serializable.
            putExtra("key_account_list", accounts as? Serializable)
            putExtra("key_from_future_transfer_payments", fromFutureTransfer)
        }
        startActivity(intent)
    }

    private fun onTapAddAccount() {
        // The flyout drives this fragment's progress bar through setLoader. An action reference
        // that RoutingActionIntent cannot resolve to an intent is ignored.
        AddAccountFlyout.Builder(requireContext())
            .setLoader { shouldLoad: Boolean -> showProgressBar(shouldLoad) }
            .setItemSelectionCallback(true, null)
            .setPackageName(LowCodeController.PACKAGE.BANKING)
            .setCallback { actionReference ->
                val intent = RoutingActionIntent.getIntent(
                    requireContext(),
                    actionReference
                )
                if (intent != null) {
                    startActivity(intent)
                }
            }
            .build()
            .showAddAccountFlyout(selectPayeeViewModel)
    }

    private fun refreshData(isRefreshButtonTriggered: Boolean?, isPanelAlreadyVisible: Boolean?) {
        // A null isPanelAlreadyVisible counts as false. For example, refreshContent passes (null,
        // null), which hides the list and app bar, while the accounts-refresh button passes (null,
        // true), which only shows the progress bar over the current content.
        val isVisible = isPanelAlreadyVisible == true

        if (isVisible) {
            showProgressBar(true)
        } else {
            setContentVisibility(true)
        }

        // Launched in the view lifecycle scope, so the load and render stop if the view is
        // destroyed mid-refresh.
        viewLifecycleOwner.lifecycleScope.launch {
            val panelIdList = selectPayeeViewModel.getRefreshPanelIds(isRefreshButtonTriggered == true)
            screenContent = BankingLowcodeHelper.loadScreen(
                R.raw.banking_select_payee, "select_payee",
                requireContext(), panelIdList
            )


            // The observer passes true here when the account result is an empty partial response.
            // Then only the refresh panel is rendered and the data loads are skipped, so the
            // observer is not triggered again by this call.
            if (isRefreshButtonTriggered == true) {
                val factory = BankingViewModelFactory(
                    requireContext(),
                    PayeeScreenRefreshPanelDataProvider { button -> startButtonAction(button) }
                )
                renderScreen(factory)

                setContentVisibility(false)
            } else {
                // Any other call rebuilds everything: combinedData is reset and all four loads
                // restart, and the observer renders the full screen once they arrive.
                reloadAllData()
            }
        }

    }

    private fun refreshView() {
        refreshContent()
    }

    @Suppress("DEPRECATION")
    private fun renderScreen(factory: BankingViewModelFactory) {
        // Without loaded screen content or contents, the list is left as it was and only the
        // header and contentView steps below run.
        screenContent?.let { contentView ->
            contentView.contents?.let { contents ->
                listContainer?.removeAllViews()
                val scrollViews = factory.createViews(contents)
                // contents[index] is read for each created view, so this relies on createViews
                // returning views in the same order as contents and no more views than entries.
                scrollViews.forEachIndexed { index, view: View ->
                    if (contents[index].identifier.equals("account-sync-in-progress-panel")) {
                        val paddingTop = resources.getDimension(R.dimen.banking_small_spacing).toInt()
                        val paddingBottom = view.paddingBottom
                        view.setPadding(view.paddingLeft, paddingTop, view.paddingRight, paddingBottom)
                    }
                    addToListContainer(view)
                    addToListContainer(createSpace(requireContext()))
                }
            }
        }

        header?.let { resultContainer ->
            screenContent?.header?.let { header ->
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING,
                    resultContainer,
                    resultContainer.context,
                    header
                ).render()

                configureHeaderNavigation()
                // The toolbar menu is cleared after the header renders and
                // configureHeaderNavigation runs, so the header ends up with no menu items.
                resultContainer.toolbarMenu.clear()
            }
        }

        // Runs on every render, even when there was no screen content to add.
        contentView?.visibility = View.GONE
    }

    private fun setupSelectPaymentTypeFlyout(paymentTypeList: List<PaymentTypesData>?) {
        // The network check runs in its own coroutine and is not awaited, so the flyout job below
        // starts without waiting for it.
        lifecycleScope.launch {
            ensureNetworkAvailable(LowCodeController.PACKAGE.BANKING)
        }

        // The progress bar wraps only the screen-definition load; the job is kept so
        // onHiddenChanged can cancel it.
        paymentTypeJob = lifecycleScope.launch {
            showProgressBar(true)
            val screenContentView =
                BankingLowcodeHelper.loadScreen(R.raw.banking_payment_type, "payment_type", requireContext())
            showProgressBar(false)

            showSelectPaymentTypeFlyout(
                selectPayeeViewModel.buildNavigationElements(paymentTypeList),
                screenContentView
            )
        }
    }

    private fun registerBackPressHandler() {
        // The callback is bound to the activity's lifecycle and finishes the activity on back.
        // onActivityResultReturn triggers that same path through the dispatcher.
        activity?.onBackPressedDispatcher?.addCallback(requireActivity(), object :
            OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                activity?.finish()
            }
        })
    }

    /**
     * The flag means loading rather than visible: true shows the progress bar and hides the list
     * and app bar, false hides the progress bar and shows both.
     */
    private fun setContentVisibility(isVisible: Boolean) {
        showProgressBar(isVisible)
        listContainer?.visibility = if (isVisible) View.GONE else View.VISIBLE
        appBar?.visibility = if (isVisible) View.GONE else View.VISIBLE
    }

    private fun onPaymentTypeSelected(paymentType: String, paymentTypeId: String) {
        val paymentTypeData = paymentTypes.firstOrNull { it.id == paymentTypeId }
        selectPayeeViewModel.trackSendMoneyStep02(paymentTypeData)
        // The checks run in order, so a "P2P" type goes to contacts even if its attributes also
        // report a manage-payments flow. A type id with no match in paymentTypes falls through to
        // the select-payee screen.
        when {
            paymentType == "P2P" -> {
                startContactsFlow(paymentTypeId, paymentType)
            }

            paymentTypeData?.attributes?.hasManagePaymentsFlow() == true -> {
                openPaymentDetails(paymentTypeData.id.orEmpty())
            }

            else -> {
                openSelectPayeeByPaymentType(paymentTypeId, paymentType)
            }
        }
        // Dismissed after the navigation is started, on every branch.
        bottomSheet.dismiss()
    }

    private fun startContactsFlow(paymentTypeId: String, paymentType: String) {
        this.paymentTypeId = paymentTypeId
        this.paymentType = paymentType

        // With the permission already granted, the contact list opens at once; otherwise
        // requestContactsPermission decides between asking and the add-payee fallback.
        if (
            PermissionUtils.hasPermission(requireContext(), Manifest.permission.READ_CONTACTS)
        ) {
            launchContactList()
        } else {
            requestContactsPermission(paymentTypeId, paymentType)
        }
    }

    private fun onSendMoneyAction() {
        selectPayeeViewModel.trackSendMoneyStep01()
        val availablePayments = selectPayeeViewModel.filterPaymentTypes(
            accountFrom, accounts, selectPayeeViewModel.getPaymentTypesResponse()
        )

        // With several types, the flyout shows them as navigation elements. With exactly one, the
        // same three-way branching as onPaymentTypeSelected is applied to its category, using
        // empty strings for missing ids or categories.
        if (selectPayeeViewModel.isSinglePaymentType(availablePayments)) {
            // A single payment type skips the selection flyout
            availablePayments?.firstOrNull()?.let { data ->
                if (data.attributes?.category.equals("P2P")) {
                    startContactsFlow(data.id.orEmpty(), data.attributes?.category.orEmpty())
                } else if (data.attributes?.hasManagePaymentsFlow() == true) {
                    openPaymentDetails(data.id.orEmpty())
                } else {
                    openSelectPayeeByPaymentType(data.id.orEmpty(), data.attributes?.category.orEmpty())
                }
            }
        } else {
            setupSelectPaymentTypeFlyout(availablePayments)
        }
    }

    private fun requestContactsPermission(paymentTypeId: String, paymentType: String) {
        // The flag is stored only after a denial in onPermissionResult. After one denial, later
        // attempts skip the system prompt and open the add-payee screen with the same type id and
        // type.
        val isPermissionRequested = repositorySharedPreferences.get("permission_requested", false) as Boolean

        if (!isPermissionRequested) {
            permissionLauncher.launch(Manifest.permission.READ_CONTACTS)
        } else {
            openAddPayeeScreen(paymentTypeId, paymentType)
        }
    }

    private fun onPermissionResult(isGranted: Boolean) {
        // paymentType and paymentTypeId were stored by startContactsFlow before the request, so
        // launchContactList can use them here.
        if (isGranted) {
            launchContactList()
        } else {
            showPermissionSettingsDialog()
            // The settings dialog is shown on every denial that reaches this callback, and the
            // flag makes later attempts take the add-payee path in requestContactsPermission.
            repositorySharedPreferences.put(true, "permission_requested")
        }
    }

    private fun setupObservables() {
        // The third component is the widget ViewState and the fourth, bound as accounts, is the
        // paged beneficiary list. Each level needs its value non-null: response with data, account
        // event content, ViewState, then paged list. A null at any level ends this emission
        // silently.
        combinedData?.observe(viewLifecycleOwner) { (paymentTypesResponse, events, payees, accounts) ->
            paymentTypesResponse?.let { paymentResult ->
                selectPayeeViewModel.setPaymentTypesResponse(paymentResult)
                paymentResult.data?.let {
                    paymentTypes = it
                    storePaymentTypes(paymentResult)
                    events?.let { eventAccounts ->
                        val resultAccounts = eventAccounts.peekContent()
                        resultAccounts?.let { resultAccount ->
                            // Accounts still syncing: only the refresh panel is shown
                            if (resultAccount.isEmptyPartialResponse) {
                                refreshData(true, null)
                                return@observe
                            } else {
                                this.accounts = resultAccount.accounts
                            }

                            payees?.let { payeeList ->
                                storeRecentBeneficiaries(payeeList)
                                // The recent beneficiaries are stored even if the paged list has
                                // not arrived; onPayeesLoaded runs only once it has.
                                accounts?.let { payeeAccounts ->
                                    onPayeesLoaded(payeeAccounts)
                                }
                            }

                        }
                    }
                }
            }
        }
    }

    @Suppress("DEPRECATION")
    private fun showPermissionSettingsDialog() {
        // The app label is passed both into the localized title and to wrapAppNameInDescription.
        val applicationName = requireContext().packageManager.getApplicationLabel(
            requireContext().applicationInfo
        )
        val title = wrapAppNameInDescription(
            BankingLowcodeHelper.localizeText("payments_go_to_settings_title", applicationName.toString()),
            applicationName.toString()
        )
        DialogHelper.showDialog(
            requireContext(),
            title,
            BankingLowcodeHelper.localizeText("payments_go_to_settings_description"),
            BankingLowcodeHelper.localizeText("payments_go_to_settings_button"),
            BankingLowcodeHelper.localizeText("global_cancel"),
            { dialog, _ ->
                dialog.dismiss()
                // A device without an app-details settings screen shows a short localized toast
                // instead of crashing.
                try {
                    startActivity(buildAppSettingsIntent(requireActivity()))
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(
                        context,
                        BankingLowcodeHelper.localizeText("payments_app_setting_not_found"),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            },
            { dialog, _ ->
                dialog.dismiss()
            }
        )
    }

    private fun buildAppSettingsIntent(context: Context): Intent {
        return Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            // Builds a package:<packageName> URI for the app-details settings action; NEW_TASK is
            // added to the intent.
            data = Uri.fromParts("package", context.packageName, null)
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }

    private fun reloadAllData() {
        // combinedData is reset before any of the four loads is started.
        combinedData?.reset()
        loadBeneficiaryWidget()
        loadBeneficiaries()
        loadPayeeData()
        loadAccounts()
    }

    private fun openSelectPayeeByPaymentType(
        paymentTypeId: String, paymentType: String?
    ) {
        val intent = RoutingActionIntent.buildIntentForAction(
            requireContext(),
            RoutingActionIntent.ACTION.SELECT_PAYEE_BY_PAYMENT_TYPE
        )
        intent?.apply {
            putExtra("key_payment_type_id", paymentTypeId)
            putExtra("key_payment_type", paymentType)

            // A payment type id with no match in paymentTypes puts a null currency extra; the same
            // lookup is repeated in openAddPayeeScreen and launchContactList.
            val paymentTypeCurrency = paymentTypes.firstOrNull { it.id == paymentTypeId }
            putExtra(
                "key_payment_type_currency",
                paymentTypeCurrency?.attributes?.networkCurrency
            )

            putExtra("key_account_from", accountFrom)
            putExtra("key_account_list", accounts as? Serializable)

            startActivity(this)
        }
    }

    private fun openHomeScreen() {
        val context = requireContext()
        // NEW_TASK together with CLEAR_TASK replaces the current task with the home screen, so
        // back does not return here.
        val intent = RoutingActionIntent.buildIntentForAction(
            context,
            RoutingActionIntent.ACTION.HOME_SCREEN
        )?.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)

        if (intent != null) {
            startActivity(intent)
        }
    }

    private fun openAddPayeeScreen(
        paymentTypeId: String, paymentType: String
    ) {
        val intent = RoutingActionIntent.buildIntentForAction(
            requireContext(),
            RoutingActionIntent.ACTION.ADD_PAYEE
        )
        intent?.apply {
            putExtra("key_payment_type_id", paymentTypeId)
            putExtra("key_payment_type", paymentType)

            val paymentTypeCurrency = paymentTypes.firstOrNull { it.id == paymentTypeId }
            putExtra(
                "key_payment_type_currency",
                paymentTypeCurrency?.attributes?.networkCurrency
            )

            putExtra("key_account_from", accountFrom)
            startActivity(this)
        }
    }

    private fun onActivityResultReturn(result: ActivityResult) {
        // Any result other than OK leaves the user on this screen. With OK, a manage-account entry
        // goes back through the dispatcher and any other entry goes home.
        if (result.resultCode == Activity.RESULT_OK) {
            if (isFromManageAccount()) {
                activity?.onBackPressedDispatcher?.onBackPressed()
            } else {
                openHomeScreen()
            }
        }
    }

    /**
     * Only the beneficiary and error-event streams call setContentVisibility(false) before
     * reporting; an accounts-resource error only hides the progress bar inside showPaymentsError.
     */
    private fun initViewModel() {
        // accountsResource, errorEvent and the beneficiaries liveEvent are all observed with the
        // view lifecycle.
        selectPayeeViewModel.getAccountsResource().observe(viewLifecycleOwner) {
            (it.error as? SBSFoundationException)?.let { sbsException ->
                showPaymentsError(it.status, sbsException)
            }
        }

        beneficiariesListViewModel.liveEvent.observe(viewLifecycleOwner) {
            (it.error as? SBSFoundationException)?.let { sbsException ->
                setContentVisibility(false)
                showPaymentsError(it.status, sbsException)
            }
        }

        selectPayeeViewModel.getErrorEvent().observe(viewLifecycleOwner) {
            (it?.error as? SBSFoundationException)?.let { sbsException ->
                setContentVisibility(false)
                showPaymentsError(it!!.status, sbsException)
            }
        }
    }

    private fun openPaymentDetails(paymentTypeId: String) {
        val intent = RoutingActionIntent.buildIntentForAction(
            requireContext(),
            RoutingActionIntent.ACTION.PAYMENT_DETAILS
        )
        intent?.apply {
            putExtra("key_account_from", accountFrom)
            putExtra("key_payment_type_id_without_beneficiary", paymentTypeId)
            startActivity(this)
        }
    }

    private fun startButtonAction(action: String) {
        when (action) {
            RoutingActionIntent.ACTION.ACCOUNTS_REFRESH.actionName -> {
                refreshData(null, true)
            }

            RoutingActionIntent.ACTION.SEND_MONEY.actionName -> {
                onSendMoneyAction()
            }

            else -> {
                selectPayeeViewModel.trackMoveMoneyStep01()
                val intent = RoutingActionIntent.getIntent(
                    requireContext(),
                    action,
                )?.apply {
                    putExtra("key_source_internal_payment", true)
                    putExtra("key_account_from", accountFrom)
                }
                if (intent != null) {
                    startActivity(intent)
                } else {
                    SBSLogger.debug(
                        flyoutTag, "startButtonAction(): no intent found for the action $action"
                    )
                }
            }
        }
    }

    private fun launchContactList() {
        val intent = RoutingActionIntent.buildIntentForAction(
            requireContext(),
            RoutingActionIntent.ACTION.CONTACT_LIST
        )
        intent?.apply {
            putExtra("key_payment_type", paymentType)
            putExtra("key_payment_type_id", paymentTypeId)

            val paymentTypeCurrency = paymentTypes.firstOrNull { it.id == paymentTypeId }
            putExtra(
                "key_payment_type_currency",
                paymentTypeCurrency?.attributes?.networkCurrency
            )
            putExtra("key_account_from", accountFrom)
            startActivity(this)
        }
    }

    private fun showPaymentsError(status: Resource.STATUS, sbsFoundationException: SBSFoundationException?) {
        showProgressBar(false)
        when (status) {
            Resource.STATUS.ERROR -> {
                // The error screen is skipped when one was already shown by this fragment or when
                // isErrorHandlerActive reports true.
                if (!errorShown && !isErrorHandlerActive()) {
                    errorShown = true
                    createErrorIntent(
                        sbsFoundationException, LowCodeController.PACKAGE.BANKING, status
                    )?.also { activityLauncher.launch(it) }
                }
            }

            // OFFLINE_ERROR passes a plain Throwable to the banking error handler, so the
            // exception itself is not forwarded on this path.
            Resource.STATUS.OFFLINE_ERROR -> resolveErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(
                Throwable()
            )

            else -> {
                SBSLogger.debug(
                    SelectPayeeFragment::class.java.simpleName,
                    "showPaymentsError() - $status"
                )
            }
        }
    }

    @Suppress("SameParameterValue")
    private fun showSelectPaymentTypeFlyout(
        menuItemList: List<SBSNavigationElementDTO>?, screenContentView: SBSScreenViewDTO?
    ) {
        // Both visibility calls run synchronously within this method, so the list and app bar are
        // shown again once the sheet is displayed.
        setContentVisibility(true)
        val context = requireContext()
        val sbsFlyoutContentView = FlyoutContentView(
            context, null, screenContentView, BankingViewModelFactory(
                context,
                FlyoutMenuProvider(
                    onItemClick = { navigationElement ->
                        onPaymentTypeSelected(
                            navigationElement.reference.orEmpty(), navigationElement.actionType
                        )
                    },
                    onStartButtonAction = { action ->
                        openActionReference(action)
                    },
                    navMenuItemList = menuItemList
                )
            )
        )

        bottomSheet.showWithContent(
            sbsFlyoutContentView, parentFragmentManager, flyoutTag
        )

        // A screen definition without a header title leaves the sheet title unchanged.
        screenContentView?.header?.title?.text?.let { title ->
            bottomSheet.setTitle(
                BankingLowcodeHelper.localizeText(title)
            )
        }
        setContentVisibility(false)
    }

    /**
     * A reference that resolves to an intent is started with accountFrom attached. An unresolved
     * CLOSE dismisses the sheet, and any other unresolved reference does nothing.
     */
    private fun openActionReference(actionReference: String) {
        RoutingActionIntent.getIntent(requireContext(), actionReference)?.let {
            it.putExtra("key_account_from", accountFrom)
            startActivity(it)
        } ?: run {
            if (actionReference == RoutingActionIntent.ACTION.CLOSE.actionName) {
                bottomSheet.dismiss()
            }
        }
    }

    override fun refreshContent() {
        // Passing (null, null) takes the full-loading path in refreshData and ends in
        // reloadAllData.
        refreshData(null, null)
    }
}
