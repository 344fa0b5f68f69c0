package com.lornedor.banking.application.banking.transfer.view.confirmation

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.activity.OnBackPressedCallback
import androidx.lifecycle.coroutineScope
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.banking.transfer.inputmodel.PaymentInputModel
import com.lornedor.banking.application.banking.transfer.viewmodel.AddPaymentConfirmationViewModel
import com.lornedor.banking.application.banking.transfer.viewmodel.AddPaymentListener
import com.lornedor.banking.application.utils.getSerializableExtraCompat
import com.lornedor.banking.core.banking.designelements.detailslist.ApiResponseDataProviderFactory
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentStatusResponse
import com.lornedor.banking.core.banking.transfer.controller.AddPaymentConfirmationScreenDataProvider
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.State
import com.lornedor.foundation.data.network.entity.confirmableoperations.findTransferAttributes
import com.lornedor.foundation.data.network.entity.confirmableoperations.findTransferType
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.createDefaultSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import kotlinx.coroutines.launch

/**
 * Activity serving as a viewer and controller for payment confirmation purposes.
 *
 * Extends `ConfirmableActionActivity<AddPaymentConfirmationViewModel>` and implements the
 * `AddPaymentListener` interface to facilitate payment interactions.
 */
class AddPaymentConfirmationActivity : ConfirmableActionActivity<AddPaymentConfirmationViewModel>(), AddPaymentListener {

    /**
     * Data container for the chosen action on the payment confirmation screen.
     */
    private var pendingAction: String = ""

    enum class ErrorCode(val value: String) {
        BAD_REQUEST("badRequest"),
        NOT_CREATED("notCreated")
    }

    /**
     * Provides the View Model type applicable for this activity.
     *
     * @return Class<AddPaymentConfirmationViewModel>: The View Model class.
     */
    override fun getViewModelClass(): Class<AddPaymentConfirmationViewModel> {
        return AddPaymentConfirmationViewModel::class.java
    }

    /**
     * @suppress Not to be exposed in public documentation.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Retrieve and verify the payment input model
        var isPaymentInputModelSet = false
        intent?.getSerializableExtraCompat(
            "key_payment_input_model", PaymentInputModel::class.java
        )?.let {
            getViewModel().paymentInputModel = it
            // This is set only when the extra is present.
            isPaymentInputModelSet = true
        }

        if (!isPaymentInputModelSet) {
            SBSLogger.error(
                AddPaymentConfirmationActivity::class.java.simpleName, "PaymentInputModel is null"
            )
            // finish() only asks for the activity to close. The setup calls below still run during
            // this onCreate.
            finish()
        }

        // Initialization methods
        loadContent()
        setupPush()
        paymentStatusObserver()
        registerBackPressHandler()
    }

    /**
     * Forwards a failed confirmable response to the view model.
     *
     * @param data Response of the failed confirmable operation.
     */
    override fun showConfirmationError(data: ConfirmableResponse?) {
        getViewModel().flowFailed(data)
    }

    /**
     * Handles cancellation by passing a generic error to the banking error handler.
     */
    override fun onCancelled() {
        // Cancellation is reported as a bare Throwable carrying no message.
        getErrorHandler(LowCodeController.PACKAGE.BANKING).invoke(Throwable())
    }

    /**
     * Handles an action triggered from the confirmation screen: tracks the click and starts
     * the confirmation of the payment.
     *
     * @param action Routing action to open once the payment is completed.
     */
    private fun handleAction(action: String) {
        // navigateOnCompletion uses the stored action to resolve the next screen.
        pendingAction = action
        val confirmableViewModel = getViewModel()

        // The loading overlay is hidden again by the confirmable response and payment status
        // observers.
        setLoadingVisible(true)
        val inputModel = confirmableViewModel.paymentInputModel.common

        val sourceCurrency = inputModel.currency
        val paymentAttributeList = ArrayList(inputModel.paymentAttributeList.filterIsInstance<Attributes>())
        val paymentId = inputModel.paymentId

        if (isInternalTransfer()) {
            confirmableViewModel.sendMoveMoneyStep03Click(sourceCurrency, paymentAttributeList)
        } else {
            // The beneficiary's payment type wins. The without-beneficiary type is the fallback,
            // and the id may still be null.
            val paymentTypeId = confirmableViewModel.getBeneficiary()?.attributes?.paymentTypeId
                ?: (confirmableViewModel.paymentInputModel as? PaymentInputModel.TransferWithoutBeneficiary)?.paymentTypeIdWithoutBeneficiary
            confirmableViewModel.sendMakePaymentStep03Click(
                paymentTypeId, sourceCurrency, paymentAttributeList
            )
        }

        // The listener is attached before confirmation starts so that callbacks reach this
        // activity.
        confirmableViewModel.listener = this
        confirmableViewModel.startConfirmation(paymentId, this, getConfirmableManager())
    }

    /**
     * Registers a back press handler that returns the payment id to the caller.
     */
    private fun registerBackPressHandler() {
        onBackPressedDispatcher.addCallback(
            this@AddPaymentConfirmationActivity, object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    val resultIntent = Intent()
                    val paymentId =
                        getViewModel().paymentInputModel.common.paymentId
                    resultIntent.putExtra(
                        "key_payment_id",
                        paymentId
                    )
                    // The payment id is returned under result code 5 on back. A failed P2P
                    // confirmation returns code 6 instead.
                    setResult(5, resultIntent)
                    finish()
                }
            })
    }

    /**
     * Constructs the screen content based on the provided `SBSScreenViewDTO`.
     *
     * @param screenContentView Data Transfer Object containing screen layout definitions.
     */
    private fun initUI(screenContentView: SBSScreenViewDTO?) {
        val paymentConfirmationViewModel = getViewModel()
        val inputModel = paymentConfirmationViewModel.paymentInputModel.common
        // Drops "from", "currency" and, unless the transfer is without beneficiary, "to". For
        // example, [from, to, amount, currency] becomes [to, amount] without beneficiary and
        // [amount] otherwise.
        val filteredAttributes: ArrayList<Attributes> = ArrayList(inputModel.paymentAttributeList.filterIsInstance<Attributes>().filter { attribute ->
            attribute.apiKey != "from" && (isTransferWithoutBeneficiary() || attribute.apiKey != "to") && attribute.apiKey != "currency"
        })
        val currency = inputModel.currency
        val accountFrom = inputModel.accountFrom
        // If no provider is built for this stageId with a currency, a second attempt is made
        // without it. The result can still be null.
        val objectDataProvider = ApiResponseDataProviderFactory(
            dataList = filteredAttributes,
            account = accountFrom,
            currency = currency
        ).createDataProvider(inputModel.stageId) ?: ApiResponseDataProviderFactory(
            dataList = filteredAttributes, account = accountFrom
        ).createDataProvider(inputModel.stageId)

        // Create model for the confirmation screen
        val model =
            AddPaymentConfirmationScreenDataProvider(
                objectDataProvider,
                null,
                null,
                action = ::handleAction,
                fromAccounts = mutableListOf(accountFrom),
                accountList = mutableListOf(
                    (paymentConfirmationViewModel.paymentInputModel as? PaymentInputModel.InternalTransfer)?.accountTo
                        ?: accountFrom
                ),
                accountTo = (paymentConfirmationViewModel.paymentInputModel as? PaymentInputModel.InternalTransfer)?.accountTo,
                accountFrom = accountFrom,
                beneficiary = paymentConfirmationViewModel.getBeneficiary(),
                showChevron = false,
                paymentTypeIdWithoutBeneficiary = (paymentConfirmationViewModel.paymentInputModel as? PaymentInputModel.TransferWithoutBeneficiary)?.paymentTypeIdWithoutBeneficiary,
                supportFragmentManager = supportFragmentManager
            )

        // Construct the view using the factory
        val viewFactory = BankingViewModelFactory(this, model)

        // Existing views are cleared first so a repeated initUI does not duplicate content. Each
        // view is followed by a default spacer, so 3 items give 6 children.
        screenContentView?.contents?.let { contentItems ->
            blurContainer?.removeAllViews()
            viewFactory.createViews(contentItems).forEach { view ->
                addView(view)
                addView(createDefaultSpace())
            }
        }

        screenContentView?.bottomElements?.let { bottomElements ->
            bottomLayout?.removeAllViews()
            viewFactory.createViews(bottomElements).forEach { view ->
                addBottomView(view)
            }
        }

        // Configure navigation header
        header?.let { headerContainerView ->
            attachHeader(headerContainerView)
            screenContentView?.header?.also {
                HeaderModel(
                    LowCodeController.PACKAGE.BANKING, headerContainerView, headerContainerView.context, it
                ).render()
            }
            // This runs after the DTO header is rendered, so the icon, listener and description
            // set here are applied last.
            setupHeaderBackNavigation()
        }
    }

    /**
     * Helper function to determine the type of transfer.
     *
     * @return Boolean indicating whether the transfer is internal.
     */
    private fun isInternalTransfer(): Boolean {
        // True only for an InternalTransfer whose accountTo is set. Other input models count as
        // external.
        return (getViewModel().paymentInputModel as? PaymentInputModel.InternalTransfer)?.accountTo != null
    }

    /**
     * Helper function to determine if the transfer is without a beneficiary.
     *
     * @return Boolean indicating whether the transfer is without a beneficiary.
     */
    private fun isTransferWithoutBeneficiary(): Boolean {
        val paymentTypeId =
            (getViewModel().paymentInputModel as? PaymentInputModel.TransferWithoutBeneficiary)?.paymentTypeIdWithoutBeneficiary
        return paymentTypeId != null
    }

    /**
     * Loads content from resources and triggers screen building.
     */
    private fun loadContent() {
        // The coroutine is bound to the activity lifecycle and is cancelled when the activity is
        // destroyed. The UI is built only after loading ends.
        lifecycle.coroutineScope.launch {
            setLoadingVisible(true)
            val screenDTO = BankingLowcodeHelper.loadScreen(
                R.raw.payment_confirmation, "payment_confirmation", this@AddPaymentConfirmationActivity
            )
            setLoadingVisible(false)
            initUI(screenDTO)
        }
    }

    /**
     * Monitors and responds to payment status changes.
     */
    private fun paymentStatusObserver() {
        getViewModel().apply {
            exposePaymentStatus.observe(this@AddPaymentConfirmationActivity) { paymentStatus ->
                setLoadingVisible(false)
                // The confirmable response is read from the view model. processConfirmation stores
                // it before requesting the status that triggers this observer.
                navigateOnCompletion(confirmableResponse, paymentStatus)
            }
        }
    }

    /**
     * Upon completion, tracks the success and opens the screen of the pending action with the payment details.
     *
     * @param confirmableResponse Response from the `ConfirmableResponse`.
     * @param paymentStatus Status of the payment from the payment status server route.
     */
    private fun navigateOnCompletion(
        confirmableResponse: ConfirmableResponse?, paymentStatus: PaymentStatusResponse?
    ) {
        getViewModel().apply {
            val sourceCurrency = paymentInputModel.common.currency
            val paymentAttributeList = ArrayList(paymentInputModel.common.paymentAttributeList.filterIsInstance<Attributes>())

            // This uses the same payment type resolution as the click tracking in handleAction, so
            // click and success events report the same type.
            val paymentTypeId = getBeneficiary()?.attributes?.paymentTypeId
                ?: (paymentInputModel as? PaymentInputModel.TransferWithoutBeneficiary)?.paymentTypeIdWithoutBeneficiary

            if (isInternalTransfer()) {
                sendMoveMoneySuccessScreen(sourceCurrency, paymentAttributeList)
            } else {
                sendMakePaymentSuccessScreen(paymentTypeId, sourceCurrency, paymentAttributeList)
            }
        }

        // pendingAction stays "" until handleAction runs. If no intent resolves for it, success is
        // still tracked but the activity stays open.
        RoutingActionIntent.getIntent(this@AddPaymentConfirmationActivity, pendingAction)?.also { intent ->
            getViewModel().paymentInputModel.also {
                // The payment data attributes get the currency as their default before the data is
                // attached below.
                it.common.currency?.let { currency ->
                    it.common.paymentData?.attributes?.setDefaultValue(
                        currency
                    )
                }
            }

            val completionDetails = confirmableResponse?.findTransferAttributes()?.completionDetails
            var paymentKey = getViewModel().getP2pPaymentKey(completionDetails?.beneficiaryCustomer)
            // The P2P key derived from the completion details is used first. The payment source
            // replaces it when that key is null or empty.
            if (paymentKey.isNullOrEmpty()) {
                paymentKey =
                    getViewModel().paymentInputModel.common.paymentSource
            }
            intent.putExtra(
                "KEY_PAYMENT",
                getViewModel().paymentInputModel.common.paymentData
            )
            intent.putExtra("payment_source", paymentKey)
            intent.putExtra(
                "key_payment_id",
                getViewModel().paymentInputModel.common.paymentId
            )
            intent.putExtra(
                "key_account_to",
                (getViewModel().paymentInputModel as? PaymentInputModel.InternalTransfer)?.accountTo
            )

            intent.putExtra(
                "key_payment_transfer_type", confirmableResponse?.findTransferType()
            )

            val paymentCompletionDetails = confirmableResponse?.findTransferAttributes()
            intent.putExtra(
                "KEY_EXPIRES_IN",
                paymentCompletionDetails?.completionDetails?.expiresIn.toString()
            )

            intent.putExtra(
                "REFERENCE_ID",
                confirmableResponse?.data?.attributes?.payload?.updatedAttributes?.referenceID
            )

            intent.putExtra(
                "KEY_PAYMENT_STATUS", paymentStatus
            )

            intent.putExtra(
                "key_frequency",
                getViewModel().getFrequency()
            )

            intent.putExtra(
                "key_payment_type_id", getViewModel().paymentInputModel.common.paymentTypeId
            )

            intent.putExtra(
                "key_execution_date",
                getViewModel().getExecutionDate()
            )

            startActivity(intent)
            // The confirmation screen is closed after the next screen starts, so it is not left in
            // the back stack.
            finish()
        }
    }

    /**
     * Configures a back button for the header which modifies the back button's icon and navigation behavior.
     */
    private fun setupHeaderBackNavigation() {
        header?.apply {
            setNavigationIconByString("outline_arrow_back_24")
            setNavigationOnClickListener {
                // The back callback registered in onCreate is enabled, so this dispatch runs it,
                // and its setResult(5, …) replaces RESULT_OK before finishing.
                setResult(Activity.RESULT_OK)
                onBackPressedDispatcher.onBackPressed()
            }
            setNavIconContentDescription(resources.getString(com.lornedor.banking.R.string.banking_back_navigation_title))
        }
    }

    /**
     * Monitors state changes in the confirmable response and reacts accordingly.
     */
    private fun setupPush() {
        // The push receiver is registered before observing, so pushed state changes feed the same
        // LiveData.
        registerPushReceiver()
        getViewModel().let { confirmationViewModel ->
            confirmationViewModel.confirmableResponseLiveData.observe(this) {
                setLoadingVisible(false)
                // States are matched as lowercase enum names, for example "completed" or "failed".
                // Any other state, including null, is only logged.
                when (it?.data?.attributes?.state) {
                    State.COMPLETED.name.lowercase() -> {
                        processConfirmation(it)
                    }

                    State.FAILED.name.lowercase() -> {
                        val paymentDataCategory =
                            (confirmationViewModel.paymentInputModel as? PaymentInputModel.P2PTransfer)?.paymentTypeDataCategory
                                ?: ""
                        showError(
                            confirmationViewModel.getCategoryTypeErrorModel(
                                paymentDataCategory, it?.data?.attributes?.failureReason
                            )
                        )

                        val paymentTypeDataCategory =
                            (confirmationViewModel.paymentInputModel as? PaymentInputModel.P2PTransfer)?.paymentTypeDataCategory
                        // Only P2P failures close the screen, with result code 6. Other failures
                        // stay on this screen with the error shown.
                        if (paymentTypeDataCategory == "P2P") {
                            val intent = Intent()
                            setResult(6, intent)
                            finish()
                        }
                    }

                    else -> SBSLogger.debug(
                        javaClass.simpleName, "Confirmable state is: ${it?.data?.attributes?.state}"
                    )
                }
            }
        }
    }

    /**
     * Processes confirmable operation response by configuring the view model with it and then fetching the payment status.
     *
     * @param confirmableResponse The response received from the confirmable operation.
     */
    private fun processConfirmation(confirmableResponse: ConfirmableResponse?) {
        getViewModel().apply {
            // This must come before fetchPaymentStatus, because the status observer reads the
            // stored response when the status arrives.
            this.confirmableResponse = confirmableResponse
            fetchPaymentStatus(
                getViewModel().paymentInputModel.common.paymentId, this@AddPaymentConfirmationActivity
            )
        }
    }

    override fun onError(error: Throwable?) {
        // Errors that are not SBSFoundationException are passed on as null.
        handleError(
            exception = error as? SBSFoundationException, packageName = LowCodeController.PACKAGE.BANKING, handlerStatus = null
        )
    }

    override fun onPause() {
        super.onPause()
        // The overlay is hidden on pause so it is not still showing when the user returns.
        setLoadingVisible(false)
    }

    override fun onResume() {
        super.onResume()
        trackEvent("payment_confirmation")
    }

    /**
     * Creates a `ConfirmableActionManager` using the given view model and activity.
     *
     * @return A new instance of `ConfirmableActionManager`.
     */
    override fun createConfirmableManager(): ConfirmableActionManager {
        // A new manager is created around the current view model and this activity.
        return ConfirmableActionManager(getViewModel(), this)
    }

    /**
     * @suppress Not to be exposed in public documentation.
     */
    override fun proceedWithConfirmation() {
        super.proceedWithConfirmation()
        // The overlay is shown once the base class proceeds. The response observers hide it.
        setLoadingVisible(true)
    }

    override fun onConfirmableException(exception: ConfirmableExeption?) {
        handleConfirmableError(exception)
    }

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) {
        getViewModel().flowCompleted(confirmableResponse)
    }
}
