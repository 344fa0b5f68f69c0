/*
 * Shows the payees that fit one payment type for a chosen account, inside a screen layout fetched
 * as a low-code screen description. onCreate reads the account, payment type fields and account
 * list from the intent, stores the payment data in the view model, then subscribes to the paged
 * payee list and requests the screen. Both the screen answer and each paged-list emission go
 * through filterAndRenderPayees, which filters the loaded payees and rebuilds the UI. Payee taps,
 * search and add-payee each open another activity carrying the payment type and source account as
 * extras.
 */
package com.lornedor.banking.application.banking.payees.view.addpayee

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.paging.PagedList
import com.lornedor.banking.application.banking.beneficiaries.viewmodel.exclude.BeneficiariesListViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.payees.view.details.PayeeDetailsActivity
import com.lornedor.banking.application.banking.payees.view.search.exclude.PayeeSearchActivity
import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeByPaymentTypeViewModel
import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeViewModel
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payees.controller.SelectPayeeByPaymentTypeScreenDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable

class SelectPayeeByPaymentTypeActivity : MainActivity() {
    private var screenContent: SBSScreenViewDTO? = null
    /**
     * Assigned in onCreate from the key_account_list extra; read when filtering payees and when
     * opening search.
     */
    private lateinit var accounts: List<Account>
    private val selectPayeeViewModel: SelectPayeeViewModel by viewModel()
    private val selectPayeeByPaymentTypeViewModel: SelectPayeeByPaymentTypeViewModel by viewModel()
    private val beneficiariesListViewModel: BeneficiariesListViewModel by viewModel()

    /**
     * Passed to the screen data provider as its add-payee callback; the step is tracked before the
     * routing intent is built.
     */
    private fun addPayeeActionListener() {
        val payeeNavigationData = selectPayeeByPaymentTypeViewModel.payeeData
        val account = payeeNavigationData.managedAccount
        val paymentTypeId = payeeNavigationData.paymentTypeId
        val paymentType = payeeNavigationData.paymentType
        val paymentTypeCurrency = payeeNavigationData.paymentTypeCurrency

        selectPayeeByPaymentTypeViewModel.trackAddPayeeStep()

        val aopAIntent =
            RoutingActionIntent.buildIntentForAction(this, RoutingActionIntent.ACTION.ADD_PAYEE)
        // buildIntentForAction may return null, in which case nothing is started, although the
        // step was already tracked.
        aopAIntent?.let {
            it.putExtra("key_payment_type_id", paymentTypeId)
            it.putExtra("key_payment_type", paymentType)
            it.putExtra("key_payment_type_currency", paymentTypeCurrency)
            it.putExtra("key_account_from", account)
            startActivity(it)
        }

    }

    /**
     * Runs on every re-render, so the factory and data provider are rebuilt each time with the
     * newly filtered list.
     */
    private fun initUI(
        screen: SBSScreenViewDTO?,
        filteredPayeeListByPaymentType: List<Beneficiary>
    ) {
        val bankingViewModelFactory =
            BankingViewModelFactory(
                this,
                SelectPayeeByPaymentTypeScreenDataProvider(
                    filteredPayeeListByPaymentType,
                    onPayeeSelected = { onItemTapped(it as Beneficiary) },
                    addPayeeListener = ::addPayeeActionListener,
                    performSearch = ::onSearchTapped,
                    supportsAddPayeeOrInternalTransfer = true
                )
            )


        screen?.let {
            // The header renders only when the screen, this activity's header view and the
            // screen's header are all non-null.
            header?.let { header ->
                it.header?.let {
                    val headerModel =
                        HeaderModel(
                            LowCodeController.PACKAGE.BANKING,
                            header,
                            header.context,
                            it
                        )
                    headerModel.render()
                    setupHeader()
                }
            }
        }

        screen?.contents?.let {
            // Clearing first makes each re-render replace the earlier views instead of stacking a
            // second copy below them.
            blurContainer?.removeAllViews()
            val views = bankingViewModelFactory.createViews(it)
            // A spacer follows every view, so three screen views add six children, the last being
            // a spacer.
            for (view in views) {
                addViewToContainer(view)
                val space = createSpace(this@SelectPayeeByPaymentTypeActivity)
                addViewToContainer(space)
            }
        }
        // The bottom layout is hidden on every render, whether or not a screen is present.
        bottomLayout?.visibility = View.GONE

        // When payees arrive before the screen, this call gets a null screen, renders nothing and
        // leaves the spinner shown until the screen observer renders again.
        screen?.let {
            setLoadingVisible(false)
        }
    }

    private fun loadScreenContent() {
        setLoadingVisible(true)
        // The observer stores the screen; it renders it at once when the payees came first (else
        // the first paged-list emission renders it), so the order of the two answers doesn't matter.
        selectPayeeByPaymentTypeViewModel.screenEvent.observe(
            this,
            { screen ->
                screenContent = screen
                beneficiariesListViewModel.pagedListLiveData.value?.let { filterAndRenderPayees(it) }
            })
        selectPayeeByPaymentTypeViewModel.fetchScreenJson(this)
    }

    /**
     * snapshot() takes the items loaded so far, which are wrapped in a new paged list and then
     * filtered by source account, the full account list and payment type id.
     */
    private fun filterAndRenderPayees(beneficiaryItems: PagedList<Beneficiary>) {
        val navigatonData = selectPayeeByPaymentTypeViewModel.payeeData
        val beneficiaryList =
            beneficiariesListViewModel.createPagedList(beneficiaryItems.snapshot())
        val filteredPayeeListByPaymentType = selectPayeeViewModel.filterBeneficiariesByPaymentType(
            navigatonData.managedAccount, accounts, beneficiaryList,
            navigatonData.paymentTypeId
        )
        initUI(screenContent, filteredPayeeListByPaymentType)
    }

    /**
     * Opens payee details with the tapped beneficiary and the managed account held in the view
     * model.
     */
    private fun onItemTapped(beneficiary: Beneficiary) {
        val payeeDetailsActivity =
            Intent(this@SelectPayeeByPaymentTypeActivity, PayeeDetailsActivity::class.java)
        payeeDetailsActivity.putExtra("key_beneficiary", beneficiary)
        payeeDetailsActivity.putExtra(
            "key_account_from",
            selectPayeeByPaymentTypeViewModel.payeeData.managedAccount
        )
        startActivity(payeeDetailsActivity)
    }

    private fun onSearchTapped() {
        val payeeNavigationData = selectPayeeByPaymentTypeViewModel.payeeData
        val searchPayeeActivity =
            Intent(this@SelectPayeeByPaymentTypeActivity, PayeeSearchActivity::class.java)
        searchPayeeActivity.putExtra(
            "key_payment_type_id",
            payeeNavigationData.paymentTypeId
        )
        searchPayeeActivity.putExtra(
            "key_account_from",
            payeeNavigationData.managedAccount
        )
        // If the list object is not Serializable, the safe cast yields null and the search screen
        // receives a null extra.
        searchPayeeActivity.putExtra("key_account_list", accounts as? Serializable)
        startActivity(searchPayeeActivity)
    }

    private fun setupObservers(){
        // Each emission, including those after onResume invalidates the source, re-filters and
        // re-renders the whole screen.
        beneficiariesListViewModel.pagedListLiveData.observe(this) {
            filterAndRenderPayees(it)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Stays null if the intent has no key_account_from extra.
        var navigationData: Account? = null

        val intent: Intent? = intent
        if(intent != null) {
            navigationData = intent.getSerializableExtraCompat(
                "key_account_from", Account::class.java)

            val intentExtras = intent.extras
            if (null != intentExtras) {
                // Missing payment type strings default to empty strings.
                val paymentTypeId = intentExtras.getString("key_payment_type_id", "")
                val paymentType = intentExtras.getString("key_payment_type", "")
                val paymentTypeCurrency = intentExtras.getString("key_payment_type_currency", "")
                // The safe cast checks only that the value is a List; element types are not
                // checked.
                val accounts = intentExtras.getSerializable("key_account_list") as? List<Account>

                // Returning here skips setupObservers and loadScreenContent, so a finishing
                // activity never subscribes or fetches the screen.
                if (accounts.isNullOrEmpty()) {
                    SBSLogger.debug("SelectPayeeByPaymentTypeActivity", "Finishing activity, as No accounts received.")
                    finish()
                    return
                }
                this.accounts = accounts
                var account = navigationData;
                // In the manage-account flow the currently selected account takes precedence
                if(intent.getBooleanExtra("key_from_manage_account", false)){
                    // getCurrentAccount returning null falls back to the account from the intent.
                    account = selectPayeeViewModel.getCurrentAccount() ?: navigationData
                }
                // This must happen before the observers and screen fetch below, because they read
                // payeeData.
                selectPayeeByPaymentTypeViewModel.updatePaymentData(account, paymentTypeId, paymentType, paymentTypeCurrency)
            }
        }
        // Subscribing before the fetch lets payee emissions that arrive ahead of the screen still
        // be filtered and kept ready for the screen observer.
        setupObservers()
        loadScreenContent()
    }

    override fun onResume() {
        super.onResume()
        trackEvent("select_payee_by_payment_type")
        // Invalidating the data source makes it reload, which yields a new paged list and a fresh
        // render each time the activity resumes, for example after adding a payee.
        beneficiariesListViewModel.invalidateDataSource()
    }
}
