package com.lornedor.foundation.smsverification.viewmodel

import android.text.BidiFormatter
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SingleLiveEvent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.listeners.PairMediatorLiveData
import com.lornedor.foundation.common.router.controller.PushNotificationsController
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.confirmableoperations.ConfirmableAction
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableActionViewModel
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.confirmableoperations.ConfirmableMethod
import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.data.network.NetworkRepository
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.Resource.STATUS
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableActionRequested
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableCodeParameters
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.customer.Customer
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.uicomponents.view.extensions.DialogProperties
import kotlinx.coroutines.launch

/**
 * ViewModel to handle the communication between the SMS verification activity and the Foundation controllers
 */
class SMSVerificationViewModel constructor(private val customerController: CustomerController, private val notificationController: NotificationsServiceController) :
    ConfirmableActionViewModel() {

    /**
     * Stays -1 until a resend response shows the refresh count has reached the refresh limit. Only
     * then does it take the server's limit.
     */
    private var resendLimit: Int = -1
    private var resendLiveData: MutableLiveData<Resource<*>>? = null
    private var confirmableActionId: String? = null

    private val customerNameLiveData = MutableLiveData<String>()
    private val resourceLiveData = MutableLiveData<SBSScreenViewDTO>()
    val errorEvent = SingleLiveEvent<Resource<Void>>()
    private val invalidCodeEvent = SingleLiveEvent<Resource<Void>>()
    val eventLiveData: LiveData<Resource<Void>> = invalidCodeEvent
    /**
     * Combines the masked phone number with the low-code screen description, so the view can use
     * both together.
     */
    val pairLiveData = PairMediatorLiveData(customerNameLiveData, resourceLiveData)
    private val resendResponseLiveData = MutableLiveData<ConfirmableResponse>()
    private val connectionReadyLiveData = MutableLiveData<Boolean>()
    val connectionReadyData: LiveData<Boolean> = connectionReadyLiveData
    val resendResponseData: LiveData<ConfirmableResponse> = resendResponseLiveData

    /**
     * Recover the customer phone number and update the customerNameLiveData variable
     *
     * @param lifecycleOwner to observe the controllers data feed
     * @param singleLiveEvent passed to the get customer call
     */
    private fun loadData(lifecycleOwner: LifecycleOwner, singleLiveEvent: SingleLiveEvent<*>) {
        customerController.getCustomer(
            lifecycleOwner,
            getOrCreateResendData(lifecycleOwner),
            singleLiveEvent,
            NetworkRepository.CACHE_POLICY.NO_CACHE
        )
    }

    private fun getOrCreateResendData(lifecycleOwner: LifecycleOwner): MutableLiveData<Resource<*>> {
        // The observer is attached once per live owner. Later calls reuse the same LiveData while
        // its observer is still attached, so customer results are never handled twice. Once that
        // owner is destroyed, a new LiveData is observed with the owner passed in.
        return resendLiveData?.takeIf { it.hasObservers() } ?: run {
            val liveData = MutableLiveData<Resource<*>>()
            liveData.observe(lifecycleOwner) { resource ->
                handleCustomerResource(resource)
            }
            resendLiveData = liveData
            return liveData
        }
    }

    private fun handleCustomerResource(resource: Resource<*>) {
        when (resource.status) {
            STATUS.LOADED_FROM_NETWORK, STATUS.LOADED_FROM_CACHE -> {
                val customer = resource.data as Customer?
                customer?.let {
                    // Wraps the phone number so it keeps its direction inside right-to-left text.
                    // A null customer leaves the previous value in place.
                    customerNameLiveData.value = BidiFormatter.getInstance().unicodeWrap(it.adrMobile)
                }
            }
            STATUS.OFFLINE_ERROR, STATUS.ERROR -> {
                errorEvent.value = resource as Resource<Void>
            }
            else -> { /* DO NOTHING */
            }
        }
    }

    private fun loadScreenContent() {
        viewModelScope.launch {
            FoundationLowCodeHelper.loadLowCodeScreen(
                R.raw.sms_verification,
                "sms_verification",
                ApplicationConfiguration.getInstance().context
            )?.let {
                resourceLiveData.value = it
            }
        }
    }

    /**
     * Loads the screen content and the customer data.
     *
     * @param owner to observe the controllers data feed
     * @param singleLiveEvent passed to the get customer call
     */
    fun loadContent(owner: LifecycleOwner, singleLiveEvent: SingleLiveEvent<*>) {
        // Both loads run independently. The screen content loads in a coroutine, while the
        // customer data comes through the controller callback.
        loadScreenContent()
        loadData(owner, singleLiveEvent)
    }

    /**
     * Check if the notifications are enabled or disabled.
     *
     * @param owner to observe the dinamically notifications service state change.
     */
    fun checkConnection(owner: LifecycleOwner) {
        val pushEnabled = isPushEnabled()
        val notificationsEnabled = notificationController.isEnabled()
        // The view waits for the notification service only when push is enabled but the service is
        // not yet ready. In every other case the screen is marked ready at once.
        val shouldObserve = pushEnabled && !notificationsEnabled

        if (shouldObserve) {
            notificationController.observe(owner, connectionReadyLiveData)
        } else {
            connectionReadyLiveData.value = true
        }
    }

    private fun isPushEnabled(): Boolean {
        // A controller that is not a PushNotificationsController counts as push disabled, so
        // checkConnection marks the connection ready immediately.
        return (notificationController as? PushNotificationsController)?.let {
            it.isNotificationsEnabled(ApplicationConfiguration.getInstance().context)
        } ?: false
    }

    /**
     * Read call to server and set/update resendLimit variable
     *
     * @param lifecycleOwner to observe the controllers data feed
     * @param confirmableActionManager to request a new code for the current confirmableActionId
     */
    fun resendCode(
        lifecycleOwner: LifecycleOwner,
        confirmableActionManager: ConfirmableActionManager
    ) {
        val resendLiveData = MutableLiveData<Resource<*>>()
        // No method is given, only the current action id, so the manager refreshes the existing
        // action instead of starting a new one.
        val actionRequested = ConfirmableActionRequested(null, confirmableActionId)
        confirmableActionManager.setRequestedAction(actionRequested)
        confirmableActionManager.refreshConfirmableAction(lifecycleOwner, resendLiveData)

        // A new LiveData is created on every call and observed after the refresh is started.
        // LiveData delivers its latest value to a new active observer, so a result set during the
        // call is still handled.
        resendLiveData.observe(lifecycleOwner) { resource ->
            when (resource.status) {
                STATUS.ERROR, STATUS.OFFLINE_ERROR -> {
                    errorEvent.value = resource as Resource<Void>
                }

                STATUS.LOADED_FROM_NETWORK, STATUS.LOADED_FROM_CACHE -> {
                    val confirmableResponse = resource.data as ConfirmableResponse?

                    confirmableResponse?.let {
                        val refreshCount = confirmableResponse.data?.attributes?.refreshCount
                        val refreshLimit = confirmableResponse.data?.attributes?.refreshLimit

                        // For example, count 3 and limit 3 set resendLimit to 3. Count 2 and limit
                        // 3 leave it unchanged. A missing count or limit also leaves it unchanged.
                        if (refreshCount != null && refreshLimit != null && refreshCount >= refreshLimit)
                            resendLimit = refreshLimit
                    }
                }
                else -> { /*NOT_USED*/ }
            }
        }
    }

    /**
     * Navigates to the given action id through the push OTP controller.
     */
    fun navigateTo(id: String) {
        // The verified device becomes this device's push OTP identity.
        SBSFoundation.getInstance().pushOTPController.security.setAlias(id)
    }

    fun setConfirmableActionId(id: String) {
        confirmableActionId = id
    }

    /**
     * Verifies the code received by the customer through a Confirmable call to server.
     *
     * Sends the code through the [ConfirmableActionManager]; if the call ends in error,
     * an invalid code is posted to the invalid code event and any other error to the error event.
     *
     * @param lifecycleOwner to observe the confirmableCall live data feed
     * @param confirmableActionManager to send the code, together with the confirmableActionId
     * @param smsCode the code entered by the customer
     */
    fun verifyCode(
        lifecycleOwner: LifecycleOwner,
        confirmableActionManager: ConfirmableActionManager,
        smsCode: String
    ) {

        val confirmableCall = MutableLiveData<Resource<*>>()
        // The requested action must be set before sendCode, so the code is sent together with the
        // current action id and the SMS OTP method.
        confirmableActionManager.setRequestedAction(
            ConfirmableActionRequested(
                ConfirmableMethod.SMS_OTP,
                confirmableActionId
            )
        )
        confirmableActionManager.sendCode(lifecycleOwner, smsCode, confirmableCall)
        confirmableCall.observe(lifecycleOwner) {
            // Only error statuses are handled here. Loading and success statuses fall through
            // without effect.
            when (it.status) {
                STATUS.ERROR, STATUS.OFFLINE_ERROR -> {
                    // The safe cast gives null for any other error type, so such errors go to
                    // errorEvent. Only the invalid-code action reaches eventLiveData.
                    val confirmableException = it.error as? ConfirmableExeption
                    if (confirmableException?.action == ConfirmableAction.CONFIRMABLE_INVALID_CODE) {
                        invalidCodeEvent.value = it as Resource<Void>
                    } else {
                        errorEvent.value = it as Resource<Void>
                    }
                }

                else -> { /*NOT_USED*/}
            }
        }
    }

    /**
     * Return resendLimit attribute
     */
    fun getResendLimit(): Int {
        return resendLimit
    }

    /**
     * Set error dialog properties, to notify the user the resend limit has been exceeded.
     *
     * @return [DialogProperties] to be shown.
     */
    fun getResendErrorDialogProperties(): DialogProperties {
        return DialogProperties(
            message = LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                "sms_verification_resend_limit_exceed_description",
                resendLimit.toString()
            ),
            title = LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION,
                "sms_verification_resend_limit_exceed_title"
            ),
            cancelable = false,
            positiveButton = LocalizationUtils.getLocalizedString(
                LowCodeController.PACKAGE.FOUNDATION, "global_ok_uppercase"
            ),
            positiveAction = { it.dismiss() },
            applyLowCodeTheme = true
        )
    }

    companion object {}

    override fun requestCode(parameters: ConfirmableCodeParameters) {
        // DO NOTHING
    }

    override fun flowConfirmed(
        actionID: String,
        authCode: String,
        response: ConfirmableResponse?
    ) {
        // DO NOTHING
    }

    override fun flowCompleted(confiramableResponse: ConfirmableResponse?) {
        confiramableResponse?.let {
            resendResponseLiveData.value = it
        }
    }

    /**
     * Failure is published the same way as completion. Both feed resendResponseData, and a null
     * response posts nothing.
     */
    override fun flowFailed(confiramableResponse: ConfirmableResponse?) {
        flowCompleted(confiramableResponse)
    }
}
