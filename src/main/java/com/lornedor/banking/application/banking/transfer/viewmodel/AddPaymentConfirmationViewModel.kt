/*
 * Drives the payment confirmation screen. It sends confirmation and status requests through
 * FinanceController and turns their results into listener callbacks or LiveData updates. It also
 * reports analytics events for each step. Every request gets a new MutableLiveData that is
 * observed against the caller's LifecycleOwner. The confirmable flow callbacks publish their
 * response to confirmableResponseLiveData for the screen to observe.
 */
package com.lornedor.banking.application.banking.transfer.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.R
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventAction
import com.lornedor.banking.application.analytics.PaymentAnalyticsEventName
import com.lornedor.banking.application.analytics.PaymentsAnalyticsCategory
import com.lornedor.banking.application.banking.transfer.inputmodel.PaymentInputModel
import com.lornedor.banking.application.banking.transfer.view.confirmation.AddPaymentConfirmationActivity
import com.lornedor.banking.core.banking.accounts.entities.AccountsStaleConfig
import com.lornedor.banking.core.banking.beneficiaries.api.exclude.networkentities.Beneficiary
import com.lornedor.banking.core.banking.payment.api.networkentities.Attributes
import com.lornedor.banking.core.banking.transfer.api.networkentities.PaymentStatusResponse
import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.FailureReason
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.lowcode.controller.LowCodeController
import org.koin.java.KoinJavaComponent

class AddPaymentConfirmationViewModel : ConfirmableActionViewModel() {

    /**
     * Must be assigned before getBeneficiary, getExecutionDate or getFrequency are called, or
     * they throw UninitializedPropertyAccessException.
     */
    lateinit var paymentInputModel: PaymentInputModel
    /**
     * Nullable, so an error or offline result that arrives while no listener is set is dropped
     * without notice.
     */
    var listener: AddPaymentListener? = null
    var confirmableResponse: ConfirmableResponse? = null
    /**
     * Both flowCompleted and flowFailed post to this, so an emission alone does not say which
     * callback fired; observers must read the response itself.
     */
    val confirmableResponseLiveData = MutableLiveData<ConfirmableResponse?>()
    /**
     * Filled only by the onLoaded callback of createPaymentStatusLiveData and exposed read-only
     * through exposePaymentStatus.
     */
    private val paymentStatusLiveData = MutableLiveData<PaymentStatusResponse>()
    /**
     * Resolved lazily from Koin on the first analytics call, not at construction.
     */
    private val analyticsController: AnalyticsController by KoinJavaComponent.inject(AnalyticsController::class.java)
    private var financeController: FinanceController? = FinanceController()
    /**
     * Unlike analyticsController, this is fetched from Koin at construction, so the ViewModel
     * cannot be built without that binding.
     */
    private var staleConfig: AccountsStaleConfig = KoinJavaComponent.get(AccountsStaleConfig::class.java)
    private var resultLiveData = MutableLiveData<Any>()

    /**
     * Builds a LiveData for one confirmation request and subscribes to it immediately for the
     * given owner. No onLoaded handler is registered here, so a successful load produces no
     * callback from this observer. Generic errors pass the error in the current value to the
     * listener, and offline errors become onCancelled.
     */
    private fun createConfirmationLiveData(lifecycle: LifecycleOwner) = MutableLiveData<Resource<Any>>().apply {
        this.observeWithCallbacks(
            owner = lifecycle,
            onGenericError = {
                listener?.onError(this.value?.error)
            },
            onOfflineError = { listener?.onCancelled() }
        )
    }

    /**
     * Same pattern as createConfirmationLiveData, but a loaded result is copied into
     * paymentStatusLiveData.
     */
    private fun createPaymentStatusLiveData(lifecycle: LifecycleOwner) =
        MutableLiveData<Resource<PaymentStatusResponse>>().apply {
            this.observeWithCallbacks(
                owner = lifecycle,
                onLoaded = { data ->
                    paymentStatusLiveData.value = data
                },
                onGenericError = {
                    listener?.onError(this.value?.error)
                },
                onOfflineError = { listener?.onCancelled() }
            )
        }

    /**
     * Runs clearStale on the shared accounts config before posting the response; flowFailed skips
     * that step.
     */
    override fun flowCompleted(response: ConfirmableResponse?) {
        staleConfig.clearStale()
        confirmableResponseLiveData.value = response
    }

    override fun flowFailed(response: ConfirmableResponse?) {
        confirmableResponseLiveData.value = response
    }

    /**
     * Only logs; this callback publishes nothing and does not touch the listener.
     */
    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {
        SBSLogger.debug(
            AddPaymentConfirmationViewModel::class.simpleName.orEmpty(),
            "flowConfirmed"
        )
    }

    /**
     * Only logs; no code is requested from here.
     */
    override fun requestCode(parameters: ConfirmableCodeParameters) {
        SBSLogger.debug(
            AddPaymentConfirmationViewModel::class.simpleName.orEmpty(),
            "requestCode"
        )
    }

    /**
     * Each call creates a new observed LiveData, so every call adds its own observer for the given
     * owner. The cast widens it to the star-projected type that confirmPayment takes.
     */
    fun startConfirmation(id: String, lifecycle: LifecycleOwner, manager: ConfirmableActionManager) {
        financeController?.confirmPayment(id, manager, lifecycle, createConfirmationLiveData(lifecycle) as MutableLiveData<Resource<*>>)
    }

    /**
     * Results reach observers of exposePaymentStatus through the onLoaded path of
     * createPaymentStatusLiveData.
     */
    fun fetchPaymentStatus(id: String, lifecycle: LifecycleOwner) {
        financeController?.getPaymentStatus(id, lifecycle, createPaymentStatusLiveData(lifecycle) as MutableLiveData<Resource<*>>)
    }

    /**
     * Only the TransferWithBeneficiary and P2PTransfer variants carry a beneficiary; every other
     * input model returns null.
     */
    fun getBeneficiary(): Beneficiary? =
        (paymentInputModel as? PaymentInputModel.TransferWithBeneficiary)?.beneficiary
            ?: (paymentInputModel as? PaymentInputModel.P2PTransfer)?.beneficiary

    /**
     * Maps a nullable flag to an analytics key. A null flag gives an empty string.
     */
    fun getP2pPaymentKey(beneficiaryCustomer: Boolean?) = when (beneficiaryCustomer) {
        true -> "p2p_payment_with_bank_customer"
        false -> "p2p_payment_without_bank_customer"
        else -> ""
    }

    /**
     * P2PTransfer and any variant not listed give null.
     */
    fun getExecutionDate(): String? =
        when (val inputModel = paymentInputModel) {
            is PaymentInputModel.InternalTransfer -> inputModel.executionDate
            is PaymentInputModel.TransferWithBeneficiary -> inputModel.executionDate
            is PaymentInputModel.TransferWithoutBeneficiary -> inputModel.executionDate
            else -> null
        }

    /**
     * Covers the same three variants as getExecutionDate; all others give null.
     */
    fun getFrequency(): String? =
        when (val inputModel = paymentInputModel) {
            is PaymentInputModel.InternalTransfer -> inputModel.frequency
            is PaymentInputModel.TransferWithBeneficiary -> inputModel.frequency
            is PaymentInputModel.TransferWithoutBeneficiary -> inputModel.frequency
            else -> null
        }

    /**
     * Only an exact, case-sensitive "P2P" category builds a specific error model; any other
     * category gets a default SBSErrorModel(). For P2P, the failure reason's klass is matched
     * case-insensitively against the ErrorCode values. When there is no match, or failureReason is
     * null, errorIdentifier is used, and it defaults to the BAD_REQUEST value.
     */
    fun getCategoryTypeErrorModel(
        category: String,
        failureReason: FailureReason?,
        errorIdentifier: String = AddPaymentConfirmationActivity.ErrorCode.BAD_REQUEST.value
    ): SBSErrorActivity.SBSErrorModel {
        with(category) {
            when (this) {
                "P2P" -> {
                    // find returns the first match in enum declaration order, so the order of
                    // ErrorCode entries decides ties.
                    val errorCode = AddPaymentConfirmationActivity.ErrorCode.entries.find {
                        failureReason?.klass?.equals(it.value, true) == true
                    }
                    return SBSErrorActivity.SBSErrorModel(
                        sbsErrorScreen = Pair(R.raw.banking_error_payments_confirmable, "error_payments_confirmable"),
                        packageName = LowCodeController.PACKAGE.BANKING,
                        errorIdentifier = errorCode?.value ?: errorIdentifier
                    )
                }
                else -> return SBSErrorActivity.SBSErrorModel()
            }
        }
    }

    /**
     * Read-only view, so callers cannot post status values themselves.
     */
    val exposePaymentStatus: LiveData<PaymentStatusResponse>
        get() = paymentStatusLiveData

    fun sendMakePaymentStep03Click(
        paymentTypeId: String?,
        currency: String?,
        paymentAttributesList: ArrayList<Attributes>?
    ) {
        // The amount is the name of the first attribute whose apiKey is "amount". It falls back to
        // an empty string when the list is null or has no such entry, and null currency or type id
        // also become empty strings.
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.MakePaymentStep03Name,
                category = PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MakePayment),
                clickType = ClickType.SELECT,
                eventAction = AnalyticsEventAction.ConfirmDetails,
                additionalProperties = mapOf(
                    "amount" to paymentAttributesList?.firstOrNull {
                        it.apiKey == "amount"
                    }
                        ?.name.orEmpty(),
                    "currency" to currency.orEmpty(),
                    "payment_type_id" to paymentTypeId.orEmpty()
                )
            )
        )
    }

    fun sendMakePaymentSuccessScreen(
        paymentTypeId: String?,
        currency: String?,
        paymentAttributesList: ArrayList<Attributes>?
    ) {
        // Carries the same three properties as sendMakePaymentStep03Click, but as a confirmation
        // screen event under the MoveMoney subcategory.
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = PaymentAnalyticsEventName.MakePaymentSuccessName,
                category = PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MoveMoney),
                screenType = ScreenType.CONFIRMATION,
                eventAction = PaymentAnalyticsEventAction.PaymentSetUp,
                additionalProperties = mapOf(
                    "amount" to paymentAttributesList?.firstOrNull {
                        it.apiKey == "amount"
                    }
                        ?.name.orEmpty(),
                    "currency" to currency.orEmpty(),
                    "payment_type_id" to paymentTypeId.orEmpty()
                )
            )
        )
    }

    /**
     * Move-money events send only amount and currency, with no payment_type_id.
     */
    fun sendMoveMoneyStep03Click(currency: String?, paymentAttributesList: ArrayList<Attributes>?) {
        analyticsController.trackEvent(
            ClickActionEvent(
                eventName = PaymentAnalyticsEventName.MoveMoneyStep03,
                category = PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MoveMoney),
                clickType = ClickType.SELECT,
                eventAction = AnalyticsEventAction.ConfirmDetails,
                additionalProperties = mapOf(
                    "amount" to paymentAttributesList?.firstOrNull {
                        it.apiKey == "amount"
                    }
                        ?.name.orEmpty(),
                    "currency" to currency.orEmpty(),
                )
            )
        )
    }

    fun sendMoveMoneySuccessScreen(
        currency: String?,
        paymentAttributesList: ArrayList<Attributes>?
    ) {
        // Screen counterpart of sendMoveMoneyStep03Click, with the same two properties.
        analyticsController.trackEvent(
            ScreenTypeEvent(
                eventName = PaymentAnalyticsEventName.MoveMoneySuccess,
                category = PaymentsAnalyticsCategory(PaymentsAnalyticsCategory.PaymentsAnalyticsSubCategory.MoveMoney),
                screenType = ScreenType.CONFIRMATION,
                eventAction = PaymentAnalyticsEventAction.MoneyMoved,
                additionalProperties = mapOf(
                    "amount" to paymentAttributesList?.firstOrNull {
                        it.apiKey == "amount"
                    }
                        ?.name.orEmpty(),
                    "currency" to currency.orEmpty(),
                )
            )
        )
    }
}
