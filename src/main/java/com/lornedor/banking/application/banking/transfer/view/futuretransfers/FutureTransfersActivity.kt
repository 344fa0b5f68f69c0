/*
 * Loads a low-code screen description for future transfers, builds its header, content views and
 * bottom button from it, then asks the view model for the selected account's payments and lists
 * them. A tab change stores an action string on the view model, and each fetch reads its API
 * parameter and status from the view model. Paging data observed from the view model is copied
 * into futureTransfers and passed to the data provider. Tapping a row opens a details screen for
 * the payment at that position, so row positions must match the order of futureTransfers. The data
 * provider only exists once initUI has run inside loadContent.
 */
package com.lornedor.banking.application.banking.transfer.view.futuretransfers

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.viewModelScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transfer.viewmodel.FutureTransfersViewModel
import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.banking.core.banking.transfer.controller.FutureTransfersButtonDataProvider
import com.lornedor.banking.core.banking.transfer.controller.FutureTransfersDataProvider
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createSpacer
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.io.Serializable

class FutureTransfersActivity : MainActivity() {

    private val viewModel: FutureTransfersViewModel by viewModel()
    private lateinit var futureTransfersDataProvider: FutureTransfersDataProvider
    /**
     * Latest list of loaded payments. It is empty until the first page arrives, and the row tap
     * listener indexes it by row position.
     */
    private var futureTransfers: List<GetPaymentsResponse> = listOf()
    private val mainDispatcher by lazy { Dispatchers.Main }

    private fun initUI(screenView: SBSScreenViewDTO?) {
        // The provider starts with no rows and receives them later through updateTransfers. The
        // two tab callbacks write the chosen action into the view model.
        futureTransfersDataProvider = FutureTransfersDataProvider(
            listOf(),
            createItemTapListener(),
            ::handleTabActions,
            ::defaultSelectedTabItem,
        )

        val futureTransfersBuilder = BankingViewModelFactory(
            this,
            futureTransfersDataProvider,
        )

        header?.let { headerView ->
            setHeaderView(headerView)
            screenView?.header?.let { headerDto ->
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING,
                    headerView,
                    this,
                    headerDto,
                ).render()
                setupHeader()
            }
        }

        screenView?.contents?.let { contentsDTO ->
            blurContainer?.removeAllViews()
            // Each content view is followed by a spacer, so the main area alternates between views
            // and spacers.
            futureTransfersBuilder.createViews(contentsDTO).forEach { view ->
                addMainView(view)
                addMainView(createSpacer())
            }
        }

        // The bottom area gets its own factory, whose provider sends button taps to
        // onSetupPaymentButtonClicked.
        val bottomFutureTransfersBuilder = BankingViewModelFactory(
            this,
            FutureTransfersButtonDataProvider(::onSetupPaymentButtonClicked, null),
        )

        screenView?.bottomElements?.let { bottomElementsDTO ->
            bottomLayout?.removeAllViews()
            bottomFutureTransfersBuilder.createViews(bottomElementsDTO).forEach { view ->
                addBottomView(view)
            }
        }
        setLoadingVisible(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadContent()
    }

    override fun onResume() {
        super.onResume()
        trackEvent("future_transfers")

        // In this class only the tab callbacks set an action, so a resume before any tab has
        // reported one does not fetch. The first fetch comes from loadContent instead.
        if (viewModel.action != null) {
            fetchPaymentTransferData()
        }
    }

    private fun loadContent() {
        setLoadingVisible(true)
        lifecycleScope.launch {
            // The screen description is loaded inside the coroutine, and the UI is built and the
            // first fetch made only after it returns.
            val screenView = BankingLowcodeHelper.loadScreen(
                R.raw.future_transfers,
                "future_transfers",
                this@FutureTransfersActivity,
            )
            setLoadingVisible(false)
            initUI(screenView)
            fetchPaymentTransferData()
        }
    }

    /**
     * A user tab change refreshes the info panel and fetches again, using the newly stored action.
     */
    private fun handleTabActions(action: String, position: Int) {
        SBSLogger.debug(FutureTransfersActivity::class.java.simpleName, "$position")
        viewModel.action = action

        futureTransfersDataProvider.refreshInfoPanel()
        fetchPaymentTransferData()
    }

    /**
     * Records the initially selected tab's action without fetching. The fetch at the end of
     * loadContent then uses it.
     */
    private fun defaultSelectedTabItem(action: String, position: Int) {
        SBSLogger.debug(FutureTransfersActivity::class.java.simpleName, "$position")
        viewModel.action = action
    }

    private fun fetchPaymentTransferData() {
        lifecycleScope.launch(mainDispatcher) {
            setLoadingVisible(true)
        }
        // If there is no account or no cbsIdentifier, no request is made and the loading indicator
        // is hidden again.
        viewModel.getAccount()?.cbsIdentifier?.let {
            viewModel.loadPayments(it, viewModel.getApiParam(), viewModel.getStatus())
            setupGetPaymentsListObserver()
        } ?: lifecycleScope.launch(mainDispatcher) {
            setLoadingVisible(false)
        }
        // Removing the observers first leaves one error observer, however many times this method
        // runs. An SBSFoundationException is handled and then the screen closes.
        viewModel.singleEvent.removeObservers(this)
        viewModel.singleEvent.observe(this) {
            val exception = (it as? Resource<*>)?.error
            if (exception is SBSFoundationException) {
                handleError(exception, LowCodeController.PACKAGE.BANKING, it.status)
                finish()
            }
        }
    }

    /**
     * Only the position is used. It picks the payment from futureTransfers, and the recurring flag
     * is passed with it to the details screen.
     */
    private fun createItemTapListener(): (RowDetail, Int) -> Unit = { _, position ->
        RoutingActionIntent
            .buildIntentForAction(this, RoutingActionIntent.ACTION.FUTURE_TRANSFERS_DETAILS)
            ?.apply {
                putExtra(
                    "row_details_item_details",
                    futureTransfers[position] as Serializable,
                )
                putExtra("is_standing_order_selected", viewModel.isRecurring())
            }
            ?.let(::startActivity)
    }

    /**
     * The action string comes from the bottom button. Both flags tell the target screen where it
     * was opened from, and an action with no matching intent is only logged.
     */
    private fun onSetupPaymentButtonClicked(action: String) {
        val intent = RoutingActionIntent.getIntent(this, action)
        if (intent != null) {
            intent.apply {
                putExtra("key_from_manage_account", true)
                putExtra("key_from_future_transfer_payments", true)
            }
                .let(::startActivity)
        } else {
            SBSLogger.debug(FutureTransfersActivity::class.java.name, "Intent not found")
        }
    }

    private fun setupGetPaymentsListObserver() = viewModel.paymentsPagingData.observe(this) { pagingData ->
        viewModel.viewModelScope.launch {
            // snapshot() takes the items loaded so far as a list, which becomes the source for
            // both the rows and row taps.
            futureTransfers = pagingData.snapshot()
            setLoadingVisible(false)
            futureTransfersDataProvider.updateTransfers(futureTransfers)
        }
    }

    // Horizontal padding is dropped; only bottom and top padding are applied.
    override fun setBottomLayoutPadding(
        left: Int?,
        right: Int?,
        bottom: Int?,
        top: Int?,
    ) {
        super.setBottomLayoutPadding(
            null,
            null,
            bottom,
            top,
        )
    }
}
