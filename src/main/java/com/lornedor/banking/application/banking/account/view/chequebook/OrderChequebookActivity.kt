/*
 * Shows a low-code screen for ordering a chequebook on the account held by the view model's
 * account controller, and places the order as a confirmable action. The screen loads in a
 * coroutine, and a factory turns its contents and bottom elements into views. That factory's
 * button provider sends clicks back to onOrderChequebookButtonClick, which either opens a routed
 * intent or starts the order request. The request's callbacks toggle the loading indicator and
 * dispatch errors. Success can arrive through the confirmable success callback, the request's
 * onLoaded callback or the observed push result, and each path ends in openChequebookDone.
 */
package com.lornedor.banking.application.banking.account.view.chequebook

import android.os.Bundle
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.lifecycleScope
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.account.viewmodel.OrderChequebookViewModel
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

class OrderChequebookActivity : ConfirmableActionActivity<OrderChequebookViewModel>() {

    private val viewModelLazy by viewModel<OrderChequebookViewModel>()
    override fun getViewModelClass(): Class<OrderChequebookViewModel> =
        OrderChequebookViewModel::class.java

    override fun onConfirmableException(exception: ConfirmableExeption?) =
        handleConfirmableError(exception)

    /**
     * A confirmed success goes straight to the done screen, the same end point as onLoaded and the
     * completed push state.
     */
    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) =
        openChequebookDone()

    /**
     * Mirrors the loading callbacks so that onResume can restore the indicator if the activity is
     * resumed while a request is still running.
     */
    private var isLoading = false
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initViews()
        setupPush()
    }

    override fun onResume() {
        super.onResume()
        trackEvent("order_chequebook")
        setLoadingVisible(isLoading)
    }

    override fun createConfirmableManager() =
        ConfirmableActionManager(confirmableViewModel, this)

    private fun initViews() {
        // Without an account nothing is built, and the content area stays as the base layout
        // leaves it.
        viewModelLazy.accountController.account?.let { account ->
            lifecycleScope.launch {
                // Runs inside lifecycleScope, so loading is cancelled if the activity is
                // destroyed; the raw resource is passed as the default screen resource.
                val screen = BankingLowcodeHelper.loadScreen(
                    defaultScreenResourceId = R.raw.banking_order_chequebook,
                    screenName = "order_chequebook",
                    context = this@OrderChequebookActivity
                )
                // One factory serves both the contents and the bottom elements, so every generated
                // button reports clicks to onOrderChequebookButtonClick.
                val viewModelFactory = BankingViewModelFactory(
                    this@OrderChequebookActivity,
                    OrderChequebookButtonProvider(
                        account,
                        this@OrderChequebookActivity::onOrderChequebookButtonClick
                    )
                )
                // Old views are cleared first so that a reload does not duplicate content; a
                // medium space leads and a default space follows each view, so three content views
                // add seven children.
                screen?.contents?.let { contents ->
                    blurContainer?.removeAllViews()
                    addToContent(
                        createSpace(
                            SBSFoundationViewModelFactory.SBSSpaceSize.MEDIUM
                        )
                    )
                    viewModelFactory.createViews(contents).forEach {
                        addToContent(it)
                        addToContent(
                            createSpace()
                        )
                    }
                }

                screen?.bottomElements?.let { buttons ->
                    bottomLayout?.removeAllViews()
                    viewModelFactory.createViews(buttons).forEach {
                        addBottomView(it)
                    }
                }

                // The back icon and its handler are set even when the loaded screen has no header
                // data.
                header?.let { toolbar ->
                    setSupportActionBar(toolbar)
                    screen?.header?.let {
                        HeaderModel(
                            packageName = LowCodeController.PACKAGE.BANKING,
                            sbsHeader = toolbar,
                            context = toolbar.context,
                            dto = it
                        ).render()

                    }
                    toolbar.setNavigationIconByString("outline_arrow_back_24")
                    toolbar.setNavigationOnClickListener {
                        onBackPressedDispatcher.onBackPressed()
                    }
                }
            }
            // Runs right after the coroutine is launched, before the screen finishes loading, and
            // disables the pull-to-refresh gesture if that layout is present.
            findViewById<SwipeRefreshLayout>(R.id.X)?.isEnabled = false
        }
    }

    /**
     * The loading pair keeps isLoading in step with the indicator, and the offline handler drops
     * null throwables before passing them to the banking error handler.
     */
    private fun requestChequebookService(account: Account) {
        val callbacks = OrderChequebookViewModel.Callbacks(
            onLoaded = createOrderSuccessHandler(),
            onLoading = { isLoading = true; setLoadingVisible(true) },
            onFinishLoading = { isLoading = false; setLoadingVisible(false) },
            onGenericError = createGenericErrorHandler(),
            onOfflineError = getErrorHandler(LowCodeController.PACKAGE.BANKING).let { handler ->
                { throwable: Throwable? -> throwable?.let(handler) }
            }
        )

        // A new NetworkRepository is created for each request.
        viewModelLazy.orderChequebook(
            account,
            this@OrderChequebookActivity,
            callbacks,
            confirmableActionManager = confirmableManager,
            accountRepository = NetworkRepository()
        )
    }

    private fun createOrderSuccessHandler(): (Any?) -> Unit {
        return {
            openChequebookDone()
        }
    }

    /**
     * Only SBSFoundationException errors are tracked and shown; any other throwable, or null, is
     * ignored.
     */
    private fun createGenericErrorHandler(): (Throwable?) -> Unit {
        return { throwable: Throwable? ->
            (throwable as? SBSFoundationException)?.let {
                viewModelLazy.trackOrderChequebookError()
                handleError(
                    it,
                    LowCodeController.PACKAGE.BANKING
                )
            }
        }
    }

    private val errorMessage = MutableLiveData<String>()

    /**
     * Routing takes priority: if the action string maps to an intent, that activity opens and no
     * order is placed. Otherwise the order is requested for the current account, or, when there is
     * no account, a localized error message is stored.
     */
    private fun onOrderChequebookButtonClick(action: String) {
        RoutingActionIntent.getIntent(this, action)?.let {
            startActivity(it)
        } ?: run {
            viewModelLazy.accountController.account?.let { action ->
                viewModelLazy.trackOrderChequebookStepSelected()
                requestChequebookService(action)
            } ?: run {
                errorMessage.value =
                    BankingLowcodeHelper.localizeText("default_options_error_message")
            }
        }
    }

    private fun setupPush() {
        registerPushReceiver()
        // The push result is observed only when the confirmable view model is an
        // OrderChequebookViewModel; otherwise no observer is registered.
        confirmableViewModel.apply {
            if (this is OrderChequebookViewModel)
                getOrderChequebookResult().observe(this@OrderChequebookActivity) {
                    onConfirmableStateChanged(it)
                }
        }
    }

    /**
     * Compares against lowercased enum names, so "completed" opens the done screen and "failed"
     * shows a default error; any other value, including null or an upper-case "COMPLETED", is only
     * logged.
     */
    private fun onConfirmableStateChanged(status: String?) {
        val completedState = State.COMPLETED.name.lowercase()
        if (status == completedState) {
            openChequebookDone()
            return
        }
        val failedState = State.FAILED.name.lowercase()
        if (status == failedState) {
            showError(SBSErrorActivity.SBSErrorModel())
            return
        }
        SBSLogger.debug(this::class.java.simpleName, "Confirmable state is: $status")
    }

    /**
     * Every success path ends here; the bundle tells the confirmation screen which low-code screen
     * to load and which raw resource to use by default, and finish removes this screen so back
     * does not return to the order form.
     */
    private fun openChequebookDone() {
        viewModelLazy.trackOrderChequebookSuccess()
        val bundle = Bundle()
        bundle.putString("screen_name", "order_chequebook_done")
        bundle.putInt("screen_resource_default_id", R.raw.banking_order_chequebook_done)
        val orderedIntent = RoutingActionIntent.buildIntentForAction(
            this,
            RoutingActionIntent.ACTION.CONFIRM_ORDERED_CHEQUEBOOK
        )
        startActivity(orderedIntent?.putExtras(bundle))
        finish()
    }

    companion object {}
}
