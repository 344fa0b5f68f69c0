/*
 * Backs a transaction detail screen where a payment can be cancelled through a confirmable-action
 * flow. cancelPayment builds a new Resource LiveData, hooks the caller's callbacks to it and hands
 * it, along with the shared actionResult event, to PaymentController. When that flow completes or
 * fails, the response's state string is posted to detailLiveData. disputeTransaction only records
 * an analytics event, and the code-request and confirmation hooks are left empty.
 */
package com.lornedor.banking.application.banking.transaction.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.analytics.AccountsAnalyticsCategory
import com.lornedor.banking.application.analytics.AccountsAnalyticsEvent
import com.lornedor.banking.application.analytics.AccountsAnalyticsEventAction
import com.lornedor.banking.core.banking.payment.controller.PaymentController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.banking.core.banking.payment.api.networkentities.AttributesResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.observeWithCallbacks
import org.koin.java.KoinJavaComponent.inject

class TransactionDetailViewModel(
    private val paymentController: PaymentController,
) : ConfirmableActionViewModel() {
    /**
     * Resolved lazily from Koin on first access, which happens only in disputeTransaction.
     */
    private val analyticsController: AnalyticsController by inject(AnalyticsController::class.java)
    /**
     * Passed to PaymentController on every cancelPayment call; this class never reads or observes
     * it itself.
     */
    private val actionResult = SingleLiveEvent<SBSFoundationException>()
    /**
     * Written by flowCompleted and flowFailed with the response's attributes state, or null when
     * any link in that chain is missing.
     */
    private val mutableDetailLiveData = MutableLiveData<String?>()
    val detailLiveData: LiveData<String?>
        get() = mutableDetailLiveData

    /**
     * Every hook is optional; a null hook just skips that notification.
     */
    data class Callbacks(
        val onLoaded: ((result: Any?) -> Unit)?,
        val onLoading: (() -> Unit)?,
        val onFinishLoading: (() -> Unit)?,
        val onGenericError: ((error: Throwable) -> Unit)?,
        val onOfflineError: ((error: Throwable) -> Unit)?
    )

    fun cancelPayment(
        lifecycleOwner: LifecycleOwner,
        callbacks: Callbacks,
        id: String?,
        confirmableActionManager: ConfirmableActionManager?
    ) {
        /**
         * A new LiveData per call, so each cancellation's callbacks receive only that request's
         * Resource updates.
         */
        val data = MutableLiveData<Resource<AttributesResponse>>()
        /**
         * The error hooks reread data.value and forward its error only when one is present, so an
         * error state that carries no error object reaches neither error callback.
         */
        data.observeWithCallbacks(
            owner = lifecycleOwner,
            onLoaded = callbacks.onLoaded,
            onLoading = callbacks.onLoading,
            onFinishLoading = callbacks.onFinishLoading,
            onGenericError = { data.value?.error?.let { callbacks.onGenericError?.invoke(it) } },
            onOfflineError = { data.value?.error?.let { callbacks.onOfflineError?.invoke(it) }
            })
        /**
         * With a null id no request is made, but the observer above is already attached and simply
         * never receives a value.
         */
        id?.let {
            paymentController.cancelPayment(
                it,
                confirmableActionManager,
                lifecycleOwner,
                data,
                actionResult
            )
        }
    }

    /**
     * Only records a SELECT click event with the transaction type as an extra property; nothing
     * here sends a dispute request.
     */
    fun disputeTransaction(transactionType: String) {
        analyticsController
            .trackEvent(
                ClickActionEvent(
                    eventName = AccountsAnalyticsEvent.DisputeTransaction,
                    category = AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.Transactions),
                    clickType = ClickType.SELECT,
                    eventAction = AccountsAnalyticsEventAction.DisputeTransaction,
                    additionalProperties = mapOf(
                        "transaction_type" to transactionType
                    )
                )
            )
    }

    override fun requestCode(confirmableCodeParameters: ConfirmableCodeParameters) {
        // Nothing to do.
    }

    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {
        // Nothing to do.
    }

    /**
     * Uses postValue, so it may be called off the main thread; flowFailed posts the same field, so
     * observers can tell the outcomes apart only by the state value.
     */
    override fun flowCompleted(confirmableResponse: ConfirmableResponse?) {
        mutableDetailLiveData.postValue(confirmableResponse?.data?.attributes?.state)
    }

    override fun flowFailed(confirmableResponse: ConfirmableResponse?) {
        mutableDetailLiveData.postValue(confirmableResponse?.data?.attributes?.state)
    }
}
