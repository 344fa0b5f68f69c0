/*
 * Places a chequebook order for one account and reports the outcome to the screen. orderChequebook
 * first attaches the caller's callbacks to a resource LiveData. sendOrderChequebookRequest then
 * marks that resource as loading and hands a pickup request to the network repository, using the
 * confirmable endpoint when a ConfirmableActionManager is supplied. The confirmation callbacks
 * flowCompleted and flowFailed put the response state on chequebookOrderResult, which the screen
 * reads through getOrderChequebookResult. The remaining methods send fixed analytics events for
 * the step, error and success screens.
 */
package com.lornedor.banking.application.banking.account.viewmodel

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.lornedor.banking.application.analytics.AccountsAnalyticsCategory
import com.lornedor.banking.application.analytics.AccountsAnalyticsEvent
import com.lornedor.banking.application.analytics.AccountsAnalyticsEventAction
import com.lornedor.banking.core.banking.accounts.api.ConfirmableOrderChequebookEndpoint
import com.lornedor.banking.core.banking.accounts.api.OrderChequebookEndpoint
import com.lornedor.banking.core.banking.accounts.api.networkentities.Account
import com.lornedor.banking.core.banking.accounts.api.networkentities.OrderChequebookRequest
import com.lornedor.banking.core.banking.accounts.controller.AccountController
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.ScreenType
import com.lornedor.foundation.analytics.ScreenTypeEvent
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.observeWithCallbacks
import org.koin.java.KoinJavaComponent

class OrderChequebookViewModel : ConfirmableActionViewModel() {

    /**
     * Koin resolves the controller only when accountController is first read, not when the view
     * model is constructed.
     */
    private val accountControllerLazy: Lazy<AccountController> = KoinJavaComponent.inject(AccountController::class.java)
    /**
     * Holds the state from the latest confirmation outcome; it is null when the response or any
     * nested field on the way to the state is missing.
     */
    private val chequebookOrderResult = MutableLiveData<String?>()

    private val analyticsControllerLazy: Lazy<AnalyticsController> = KoinJavaComponent.inject(AnalyticsController::class.java)


    val accountController: AccountController
        get() = accountControllerLazy.value

    val analyticsController: AnalyticsController
        get() = analyticsControllerLazy.value

    /**
     * Returned as read-only LiveData so that only this view model can change the value.
     */
    fun getOrderChequebookResult(): LiveData<String?> {
        return chequebookOrderResult
    }

    /**
     * Only writes a debug log; nothing is requested here.
     */
    override fun requestCode(parameters: ConfirmableCodeParameters) {
        SBSLogger.debug(OrderChequebookViewModel::class.simpleName ?: "", "flowConfirmed")
    }

    override fun flowConfirmed(actionID: String, authCode: String, response: ConfirmableResponse?) {
        SBSLogger.debug(OrderChequebookViewModel::class.simpleName ?: "", "flowConfirmed")
    }

    /**
     * Success and failure both write to the same LiveData, so observers can tell them apart only
     * by the state string. Setting value this way must happen on the main thread.
     */
    override fun flowCompleted(response: ConfirmableResponse?) {
        val state = response?.data?.attributes?.state

        chequebookOrderResult.value = state
    }

    override fun flowFailed(response: ConfirmableResponse?) {
        val state = response?.data?.attributes?.state
        chequebookOrderResult.value = state
    }

    /**
     * If no resource is passed in, a new MutableLiveData is used, and the caller cannot reach it
     * afterwards except through the callbacks.
     */
    fun orderChequebook(
        account: Account,
        owner: LifecycleOwner,
        callbacks: Callbacks,
        orderChequebook: MutableLiveData<Resource<Any?>> = MutableLiveData(),
        confirmableActionManager: ConfirmableActionManager?,
        accountRepository: NetworkRepository
    ) {
        // Observers are attached before the request goes out, so the LOADING value set in
        // sendOrderChequebookRequest reaches onLoading.
        orderChequebook.observeWithCallbacks(
            owner, callbacks.onLoaded, callbacks.onLoading,
            callbacks.onFinishLoading, {
                // The error lambdas take the throwable from the resource's current value, not from
                // an argument. A null callback is skipped.
                callbacks.onGenericError?.invoke(orderChequebook.value?.error)
            }, {
                callbacks.onOfflineError?.invoke(orderChequebook.value?.error)
            }
        )
        sendOrderChequebookRequest(orderChequebook, owner, account, confirmableActionManager, accountRepository)
    }

    private fun sendOrderChequebookRequest(
        resource: MutableLiveData<Resource<Any?>>,
        lifecycleOwner: LifecycleOwner,
        account: Account,
        confirmableActionManager: ConfirmableActionManager?,
        accountRepository: NetworkRepository
    ) {
        // Publishes a LOADING resource straight away, before the network call writes its own
        // result into the same LiveData.
        val liveData = Resource<Any?>()
        liveData.status = Resource.STATUS.LOADING
        resource.value = liveData

        val accountId = account.id
        val requestBuilder = OrderChequebookRequest.Builder()
        // Every order built here uses the PICKUP delivery type.
        requestBuilder.setDeliveryType("PICKUP")
        val orderChequebookRequest = requestBuilder.build()
        // The endpoints receive this positional list: the account id first, then the request body.
        val orderChequebookParam = mutableListOf<Any?>(accountId, orderChequebookRequest)

        // A null manager selects the plain endpoint, so the order is sent without a confirmation
        // step.
        val endpoint = if (confirmableActionManager != null)
            ConfirmableOrderChequebookEndpoint(orderChequebookParam, confirmableActionManager)
        else
            OrderChequebookEndpoint(orderChequebookParam)
        // NO_CACHE makes the repository skip any cached response for this call.
        accountRepository.fetchWithoutEvent(lifecycleOwner, endpoint, resource,
                NetworkRepository.CACHE_POLICY.NO_CACHE)

    }

    /**
     * Every callback defaults to null, so callers set only the events they handle.
     */
    data class Callbacks constructor(val onLoaded: ((Any?) -> Unit)? = null, val onLoading: (() -> Unit)? = null,
                                val onFinishLoading: (() -> Unit)? = null,
                                val onGenericError: ((Throwable?) -> Unit)? = null,
                                val onOfflineError: ((Throwable?) -> Unit)? = null)

    /**
     * Records the selection of the order-chequebook step in the Chequebooks subcategory.
     */
    fun trackOrderChequebookStepSelected(){
        analyticsController.trackEvent(ClickActionEvent(AccountsAnalyticsEvent.OrderChequebookStep01,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.Chequebooks),
                ClickType.SELECT,
                AccountsAnalyticsEventAction.OrderChequebook))
    }

    fun trackOrderChequebookError(){
        analyticsController.trackEvent(ScreenTypeEvent(AccountsAnalyticsEvent.OrderChequebookError,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.Chequebooks),
                ScreenType.ERROR,
                AnalyticsEventAction.ErrorMessageDisplayed))
    }

    fun trackOrderChequebookSuccess(){
        analyticsController.trackEvent(ScreenTypeEvent(AccountsAnalyticsEvent.OrderChequebookSuccess,
                AccountsAnalyticsCategory(AccountsAnalyticsCategory.AccountsAnalyticsSubCategory.Chequebooks),
                ScreenType.CONFIRMATION,
                AccountsAnalyticsEventAction.ChequebookOrdered))
    }

    companion object {}
}
