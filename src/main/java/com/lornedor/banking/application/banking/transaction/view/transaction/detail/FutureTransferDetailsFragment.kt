/*
 * Shows the details of a standing order or scheduled transfer taken from the hosting activity's
 * intent, and offers a delete action for it. The content rows, header and bottom buttons are built
 * from low-code screen definitions. The isStandingOrder flag picks the screen variant at each
 * stage: type 0 or 1 for details, 2 or 3 for the delete flyout, and 4 or 5 for the done screen.
 * onCreate starts observing push messages, and onViewCreated reads the extras and then builds the
 * views. Picking an action in the flyout stores it and asks the view model to delete the payment
 * by id. A confirmable success or a "completed" message then routes to that action with the done
 * screen.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.detail

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.DeleteStandingOrderFlyout
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.transfer.api.networkentities.GetPaymentsResponse
import com.lornedor.banking.core.banking.transfer.controller.FutureTransfersButtonDataProvider
import com.lornedor.banking.core.banking.transfer.controller.FutureTransfersDetailScreenDataProvider
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionFragment
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import java.util.Locale
import kotlinx.coroutines.launch

internal class FutureTransferDetailsFragment :
    ConfirmableActionFragment<FutureTransfersDetailsViewModel>(), DeleteStandingOrderListener {

    /**
     * Empty companion whose class name is used as the log tag in deleteButtonClicked.
     */
    companion object {}
    /**
     * Read from the intent extras. While null, no content rows are built and no delete request is
     * sent.
     */
    private var paymentDetails: GetPaymentsResponse? = null
    /**
     * Defaults to false, which selects the scheduled-transfer variants.
     */
    private var isStandingOrder = false
    /**
     * Set in deletePaymentTransfer and read by openDetailsScreen to build the routing intent. It
     * stays empty until a flyout action has been chosen.
     */
    private var selectedAction: String = ""
    override fun getViewModelClass(): Class<FutureTransfersDetailsViewModel> {
        return FutureTransfersDetailsViewModel::class.java
    }

    /**
     * A failed confirmation is reported through handleError as a banking-package error with ERROR
     * status.
     */
    override fun onConfirmableError(confirmableResponse: ConfirmableExeption?) {
        handleError(
            confirmableResponse,
            LowCodeController.PACKAGE.BANKING,
            Resource.STATUS.ERROR
        )
    }

    /**
     * Same outcome as a "completed" push message: navigate to the done screen.
     */
    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        openDetailsScreen()
    }

    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(confirmableViewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupPush()
    }

    /**
     * Passes null for left and right, so only the bottom and top paddings are applied.
     */
    override fun setContentPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        super.setContentPadding(
            null,
            null,
            bottomPadding,
            topPadding
        )
    }

    /**
     * Receives the delete result because deletePaymentTransfer sets this fragment as the view
     * model's listener.
     */
    override fun onDeleteResult(status: Resource.STATUS?, sbsFoundationException: SBSFoundationException?) {
        handleError(sbsFoundationException, LowCodeController.PACKAGE.BANKING, status)
    }

    /**
     * Undoes the registerPushReceiver call made in setupPush during onCreate.
     */
    override fun onDestroy() {
        unregisterPushReceiver()
        super.onDestroy()
    }

    /**
     * Extras must be read first, because initViews depends on isStandingOrder and paymentDetails.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        readIntentExtras()
        initViews()
    }

    /**
     * The action is only logged here. The flyout reports its own chosen action later through
     * deletePaymentTransfer.
     */
    private fun deleteButtonClicked(action: String) {
        SBSLogger.debug(Companion.javaClass.name, "action : $action")
        // Type 2 is the standing-order delete flyout and type 3 the scheduled-transfer one.
        val screenInfo = getScreenInfo(if (isStandingOrder) 2 else 3)
        lifecycleScope.launch {
            setBlurEnabled(true)
            val isDeleteFlyoutLoaded =
                BankingLowcodeHelper.loadScreen(screenInfo.second, screenInfo.first, requireContext())
            // Blur is cleared only when the screen loads. If loadScreen returns null, the blur
            // remains and no flyout is shown.
            isDeleteFlyoutLoaded?.let { sbsScreenView ->
                setBlurEnabled(false)
                showDeleteFlyout(sbsScreenView)
            }
        }
    }

    /**
     * Called by the flyout with the chosen action.
     */
    private fun deletePaymentTransfer(action: String) {
        selectedAction = action
        val viewModel: ConfirmableActionViewModel? = confirmableViewModel
        // Proceeds only if the confirmable view model is the details view model. Setting its
        // listener routes results to onDeleteResult.
        if (viewModel is FutureTransfersDetailsViewModel) {
            viewModel.listener = this@FutureTransferDetailsFragment
            // With no payment id, nothing is deleted, but selectedAction has already been stored.
            paymentDetails?.id?.also {
                viewModel.deleteStandingOrder(it, this@FutureTransferDetailsFragment, getConfirmableManager())
            }
        }
    }

    /**
     * Maps a screen type code to a pair of screen name and raw resource id. Any code other than 0
     * to 4 falls to the scheduled-transfer done screen.
     */
    private fun getScreenInfo(screenType: Int): Pair<String, Int> {
        return when (screenType) {
            0 -> {
                /*
                                 * 0 ==> standing order details
                                 */
                Pair("standing_order_details", R.raw.banking_standing_order_details)
            }

            1 -> {
                /*
                                 * 1 ==> future transfer details
                                 */
                Pair("scheduled_transfer_details", R.raw.banking_scheduled_transfer_details)
            }

            2 -> {
                /*
                                 * 2 ==> standing_order delete flyout
                                 */
                Pair("payments_standing_order_delete", R.raw.banking_payments_standing_order_delete)
            }

            3 -> {
                /*
                                 * 3 ==> future_transfer delete flyout
                                 */
                Pair("payments_scheduled_transfer_delete", R.raw.banking_payments_scheduled_transfer_delete)
            }

            4 -> {
                /*
                                 * 4 ==> standing_order delete success
                                 */
                Pair("delete_standing_order_done", R.raw.banking_delete_standing_order_done)
            }

            else -> {
                /*
                                 * 5 ==> future_transfer delete success
                                 */
                Pair("delete_scheduled_transfer_done", R.raw.banking_delete_scheduled_transfer_done)
            }
        }
    }

    private fun openDetailsScreen() {
        // For example, isStandingOrder true gives type 4, the standing-order done screen; false
        // gives type 5.
        val resourceIds = isStandingOrder.let {
            getScreenInfo(if (it) 4 else 5)
        }
        // If no intent is resolved for selectedAction, nothing is started.
        RoutingActionIntent.getIntent(requireContext(), selectedAction)?.apply {
            val bundle = Bundle().apply {
                // The destination screen is passed as its raw resource id and its name under these
                // two keys.
                putInt("screen_resource_default_id", resourceIds.second)
                putString("screen_name", resourceIds.first)
            }
            putExtras(bundle)
            startActivity(this)
        }
    }

    private fun readIntentExtras() {
        // If there is no activity, both fields keep their defaults.
        activity?.intent?.apply {
            paymentDetails =
                getSerializableExtraCompat("row_details_item_details", GetPaymentsResponse::class.java)
            isStandingOrder = getBooleanExtra("is_standing_order_selected", false)
        }
    }

    private fun initViews() {
        // Type 0 is the standing-order details screen and type 1 the scheduled-transfer details
        // screen.
        val screenInfo = getScreenInfo(if (isStandingOrder) 0 else 1)

        lifecycleScope.launch {
            // Blur covers the whole asynchronous build and is cleared at its end.
            setBlurEnabled(true)
            val rowDetailsItemView =
                BankingLowcodeHelper.loadScreen(screenInfo.second, screenInfo.first, requireContext())
            val viewModelFactory: BankingViewModelFactory? = paymentDetails?.let {
                val rowDetailsNewDataProvider =
                    FutureTransfersDetailScreenDataProvider(it, isStandingOrder)
                BankingViewModelFactory(requireContext(), rowDetailsNewDataProvider)
            }
            // The list container is cleared only when the loaded screen has contents, so existing
            // rows remain otherwise.
            rowDetailsItemView?.contents?.let { panelContentList ->
                listContainer?.removeAllViews()
                viewModelFactory?.createViews(panelContentList)?.let { list ->
                    list.forEach { screenItem ->
                        addToListContainer(screenItem)
                    }
                }
            }
            // Copied to a local so it can be smart-cast after the null check.
            val header = header
            if (header != null) {
                (activity as? AppCompatActivity)?.apply {
                    setSupportActionBar(header)
                }
                // The header content is rendered only when the loaded screen defines one.
                rowDetailsItemView?.header?.let { viewDTO ->
                    HeaderModel(LowCodeController.PACKAGE.BANKING, header, header.context, viewDTO).render()
                }

                header.setNavigationIconByString("outline_arrow_back_24")
                // The back arrow delegates to the activity's back-press dispatcher.
                header.setNavigationOnClickListener {
                    (activity as? AppCompatActivity)?.onBackPressedDispatcher?.onBackPressed()
                }
            }

            // Button rows call deleteButtonClicked with the action they carry.
            val viewModelFactoryButtons: BankingViewModelFactory =
                FutureTransfersButtonDataProvider({ deleteButtonClicked(it) }, null).let { button ->
                    BankingViewModelFactory(requireContext(), button)
                }
            // The bottom buttons replace whatever is in contentView, but only when the screen has
            // bottom elements.
            rowDetailsItemView?.bottomElements?.let { panelContentList ->
                contentView?.removeAllViews()
                viewModelFactoryButtons.createViews(panelContentList)?.let { list ->
                    list.forEach { screenItem ->
                        addToContentView(screenItem)
                    }
                }
            }
            setBlurEnabled(false)
        }

        // Turns off pull-to-refresh on the host activity's layout.
        activity?.findViewById<SwipeRefreshLayout>(R.id.X)?.apply {
            setEnabled(false)
        }
    }

    /**
     * The flyout calls deletePaymentTransfer with the action the user picks.
     */
    private fun showDeleteFlyout(screenContentView: SBSScreenViewDTO) {
        DeleteStandingOrderFlyout(requireContext(), childFragmentManager, screenContentView)
            .showDeleteFlyout(::deletePaymentTransfer)
    }

    /**
     * The view model's message carries a state string. It is compared with lowercased State names,
     * so COMPLETED matches "completed".
     */
    private fun setupPush() {
        registerPushReceiver()
        val viewModel: ConfirmableActionViewModel? = confirmableViewModel
        if (viewModel is FutureTransfersDetailsViewModel) {
            viewModel.message.observe(
                this
            ) { confirmableState ->
                when (confirmableState) {
                    State.COMPLETED.name.lowercase(Locale.ROOT) -> {
                        openDetailsScreen()
                    }

                    // Clears the blur left by the delete flow before showing a generic error
                    // model.
                    State.FAILED.name.lowercase(Locale.ROOT) -> {
                        setBlurEnabled(false)
                        showError(SBSErrorActivity.SBSErrorModel())
                    }

                    else -> {
                        // Any other state, including intermediate ones, is only logged.
                        SBSLogger.debug(javaClass.simpleName, "Confirmable state is: $confirmableState")
                    }
                }
            }
        }
    }
}
