/*
 * Shows the detail screen for a single transaction taken from the hosting activity's intent, and
 * lets the user cancel an unsettled payment or dispute the transaction. initViews reads the
 * transaction, loads a lowcode screen definition and builds its views through a factory. That
 * factory is backed by a data provider whose click callbacks lead back into this fragment.
 * Cancellation runs through the view model with a confirmable-action manager. Its outcome arrives
 * through the onConfirmable callbacks or through detailLiveData, and on success the screen closes
 * with RESULT_OK. The push receiver is registered when the view is created and unregistered in
 * onDestroyView.
 */
package com.lornedor.banking.application.banking.transaction.view.transaction.detail

import android.app.Activity
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transaction.view.transaction.list.view.TransactionDataProvider
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionDetailViewModel
import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionHubViewModel
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.accounts.controller.TransactionDetailScreenDataProvider
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionFragment
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.contactus.ContactUsFlyout
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.Locale

class TransactionDetailFragment : ConfirmableActionFragment<TransactionDetailViewModel>() {

    override fun getViewModelClass(): Class<TransactionDetailViewModel> = TransactionDetailViewModel::class.java

    /**
     * Resolved lazily through Koin; it runs cancelPayment and publishes the confirmable state
     * strings watched in observeConfirmableState.
     */
    private val viewModel: TransactionDetailViewModel by viewModel()

    override fun onConfirmableError(confirmableResponse: ConfirmableExeption?) {
        // A null exception is ignored, so the screen stays open; a non-null one is reported and
        // then the screen is closed.
        confirmableResponse?.let {
            handleConfirmableException(it)
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        // RESULT_OK is set before going back so the calling activity learns that the operation
        // succeeded.
        requireActivity().setResult(Activity.RESULT_OK)
        requireActivity().onBackPressedDispatcher.onBackPressed()
    }

    /**
     * Built in a property initializer, so both error handlers are created when the fragment is
     * constructed; loading toggles the blur overlay on and off.
     */
    private val callbacks = TransactionDetailViewModel.Callbacks(
        onLoaded = null,
        onLoading = { setBlurEnabled(true) },
        onFinishLoading = { setBlurEnabled(false) },
        onGenericError = createGenericErrorHandler(),
        onOfflineError = resolveErrorHandler(LowCodeController.PACKAGE.BANKING)
    )

    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(confirmableViewModel, this)
    }

    /**
     * Assigned only when the intent carries a "transaction" extra; without it, any later read here
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var transaction: TransactionHubViewModel

    private fun cancelPayment() {
        viewModel.cancelPayment(this, callbacks, transaction.id,getConfirmableManager())
    }

    /**
     * Always returns exactly one id: a settled transaction gets the options menu, an unsettled one
     * gets the cancel button.
     */
    private fun getButtonIds(): List<String> {
        return listOf(
            if(transaction.isSettled) {
                "transaction-details-options-menu"
            } else {
                "cancel_payment_button"
            })
    }

    private fun handleButtonAction(action: String) {
        // A routed action opens its screen; when no intent is found, only "cancel_payment" opens
        // the flyout, whose confirmation calls cancelPayment, and every other action is dropped.
        val intent = RoutingActionIntent.getIntent(requireContext(), action)
        intent?.let {
            startActivity(it)
        } ?: run {
            // No routed screen for this action: offer the cancel-payment flyout instead
            if (action == "cancel_payment") {
                CancelPaymentFlyOut().fetchCancelPaymentFlyout(this@TransactionDetailFragment) { cancelPayment() }
            }
        }

    }

    override fun setContentPadding(
        leftPadding: Int?,
        rightPadding: Int?,
        bottomPadding: Int?,
        topPadding: Int?
    ) {
        // The left and right values are discarded and null is passed in their place; only bottom
        // and top reach the base class.
        super.setContentPadding(null, null, bottomPadding, topPadding)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews(view)
        observeConfirmableState()
    }

    override fun onDestroyView() {
        unregisterPushReceiver()
        super.onDestroyView()
    }

    private fun initViews(view: View) {
        activity?.intent?.getSerializableExtraCompat("transaction", TransactionHubViewModel::class.java)?.let {
            transaction = it
        }
        lifecycleScope.launch {
            val context = requireContext()
            val buttonList = getButtonIds()
            // The bottom elements are given the same single id as the button list.
            val listBottomElements = getButtonIds()
            val po = BankingLowcodeHelper.loadScreen(
                R.raw.transaction_detail_screen, "transaction_detail", context,
                buttonList, listBottomElements
            )

            val ldp = TransactionDataProvider(transaction)
            // Item clicks record a dispute with the transaction's currency, or an empty string
            // when it has none, and then open the contact-us flyout.
            val dataProvider = TransactionDetailScreenDataProvider(
                transaction = transaction,
                objectDataProvider = ldp,
                iconClicked = null,
                bottomLabelClicked = null,
                itemClick = { _ ->
                    confirmableViewModel.disputeTransaction(transaction.currency.orEmpty())
                    showContactUsFlyout()
                },
                topButtonAction = { action -> (action as? String)?.let { handleButtonAction(it) } }
            )

            val foundationViewModelFactory = BankingViewModelFactory(context, dataProvider)

            po?.contents?.let {
                // Existing children are removed first, so building again does not duplicate the
                // views.
                listContainer?.removeAllViews()
                foundationViewModelFactory.createViews(it).forEach(::addToListContainer)
            }
            po?.bottomElements?.let {
                contentView?.removeAllViews()
                foundationViewModelFactory.createViews(it).forEach(::addToContentView)
            }

            // The toolbar becomes the support action bar, the lowcode header is rendered when the
            // definition has one, and the back arrow goes through the back dispatcher.
            header?.let {
                (activity as? AppCompatActivity)?.setSupportActionBar(it)
                po?.header?.let { headerPo ->
                    HeaderModel(LowCodeController.PACKAGE.BANKING, it, it.context, headerPo).render()
                }
                it.setNavigationIconByString("outline_arrow_back_24")
                it.setNavigationOnClickListener {
                    (activity as? AppCompatActivity)?.onBackPressedDispatcher?.onBackPressed()
                }
            }
        }
        // Pull-to-refresh on the activity's layout is turned off when that view exists.
        activity?.findViewById<SwipeRefreshLayout?>(R.id.swipe_refresh_layout)?.isEnabled = false
    }

    override fun onResume() {
        super.onResume()
        updateScreenName("transaction_detail")
    }


    /**
     * Only SBSFoundationException is reported, and then the screen closes; other throwables fall
     * through without any effect.
     */
    private fun createGenericErrorHandler(): (Throwable) -> Unit = { throwable ->
        (throwable as? SBSFoundationException)?.let {
            handleError(it, LowCodeController.PACKAGE.BANKING)
            activity?.onBackPressedDispatcher?.onBackPressed()
        }
    }

    private fun showContactUsFlyout() {
        lifecycleScope.launch {
            ContactUsFlyout.showFlyout(requireContext(), parentFragmentManager)
        }
    }

    private fun observeConfirmableState() {
        // The receiver registered here is unregistered in onDestroyView.
        registerPushReceiver()
        viewModel.detailLiveData.observe(viewLifecycleOwner,  {
            when (it) {
                // States arrive as lowercase strings; lowercasing with Locale.ROOT means that, for
                // example, "completed" matches State.COMPLETED on any device locale.
                State.COMPLETED.name.lowercase(Locale.ROOT) -> {
                    requireActivity().setResult(Activity.RESULT_OK)
                    requireActivity().onBackPressedDispatcher.onBackPressed()
                }

                State.FAILED.name.lowercase(Locale.ROOT) -> {
                    // The blur is removed because loading is over, and the screen stays open
                    // behind the error.
                    setBlurEnabled(false)
                    showError(SBSErrorActivity.SBSErrorModel())
                }


                else -> {
                    // Any other state, such as an intermediate one, is only logged.
                    SBSLogger.d(javaClass.simpleName,"Confirmable state is: $it")
                }
            }
        })
    }

    companion object {}

}
