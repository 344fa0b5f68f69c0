package com.lornedor.foundation.common.base

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.analytics.AnalyticsController
import com.lornedor.foundation.analytics.AnalyticsEventAction
import com.lornedor.foundation.analytics.AnalyticsEventName
import com.lornedor.foundation.analytics.ClickActionEvent
import com.lornedor.foundation.analytics.ClickType
import com.lornedor.foundation.analytics.FoundationAnalyticsCategory
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.di.provideSessionController
import com.lornedor.foundation.common.configuration.di.provideTokenController
import com.lornedor.foundation.common.controller.AccountServiceController
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.LoanServiceController
import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.common.controller.TermDepositServiceController
import com.lornedor.foundation.common.controller.TokenController
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController
import com.lornedor.foundation.user.biometrics.BiometricController
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import java.io.IOException
import retrofit2.Call
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

/**
 * A base view model class that provides common functionalities such as
 * authentication state management, logout handling, and analytics tracking.
 *
 * It manages inactivity tracking, session state, and interactions with various services.
 */

@Suppress("CanBeParameter")
public abstract class BaseViewModel(public val liveData: SingleLiveEvent<*>) : ViewModel() {

    private val ioDispatcherLazy = lazy { Dispatchers.IO }
    /**
     * Koin-injected controllers resolve on first access. sessionController and tokenController are
     * created by provider functions when the ViewModel is constructed.
     */
    private val appSessionLazy = KoinJavaComponent.inject<AppSessionController>(AppSessionController::class.java)
    private val sessionController: SessionController = provideSessionController()
    private val accountServiceLazy = KoinJavaComponent.inject<AccountServiceController>(AccountServiceController::class.java)
    private val termDepositServiceLazy = KoinJavaComponent.inject<TermDepositServiceController>(TermDepositServiceController::class.java)
    private val tokenController: TokenController = provideTokenController()
    private val trustedDeviceLazy = KoinJavaComponent.inject<TrustedDeviceController>(TrustedDeviceController::class.java)
    private val appPinLazy = KoinJavaComponent.inject<AppPinController>(AppPinController::class.java)
    private val loanServiceLazy = KoinJavaComponent.inject<LoanServiceController>(LoanServiceController::class.java)
    private val notificationsServiceLazy = KoinJavaComponent.inject<NotificationsServiceController>(NotificationsServiceController::class.java)
    private val biometricControllerLazy = KoinJavaComponent.inject<BiometricController>(BiometricController::class.java)
    private val analyticsLazy = KoinJavaComponent.inject<AnalyticsController>(AnalyticsController::class.java)

    /**
     * Provides access to the app session management.
     */
    private val appSession: AppSessionController by appSessionLazy

    /**
     * Provides a dispatcher for I/O operations.
     */
    private val ioDispatcher: CoroutineDispatcher by ioDispatcherLazy

    /**
     * Provides access to the PIN management service.
     */
    private val appPin: AppPinController by appPinLazy

    /**
     * Provides access to the account service.
     */
    private val accountService: AccountServiceController by accountServiceLazy

    /**
     * Provides access to the loan service.
     */
    private val loanService: LoanServiceController by loanServiceLazy

    /**
     * Provides access to the term deposit service.
     */
    private val termDepositService: TermDepositServiceController by termDepositServiceLazy

    /**
     * Provides access to the trusted device management service.
     */
    private val trustedDevice: TrustedDeviceController by trustedDeviceLazy

    /**
     * Provides access to the notifications service.
     */
    private val notificationsService: NotificationsServiceController by notificationsServiceLazy

    /**
     * Provides access to the analytics service.
     */
    private val analytics: AnalyticsController by analyticsLazy

    /**
     * Provides access to biometric authentication management.
     */
    private val biometricController: BiometricController by biometricControllerLazy

    /*
     * Functional Region: Authentication and lifeCycle handle
     */

    /**
     * Observes authentication state changes and updates session tracking accordingly.
     *
     * @param owner The lifecycle owner.
     * @param isAuthenticationActivity Whether the current activity is an authentication activity.
     */

    public fun observeAuthentication(owner: LifecycleOwner, isAuthenticationActivity: Boolean) {
        // A fresh LiveData is created per call and tied to the owner's lifecycle. It stops
        // delivering once the owner is destroyed.
        val inactivityObserver = MutableLiveData<Boolean>()
        inactivityObserver.observe(owner) { isActive ->
            handleAuthState(isAuthenticationActivity, isActive)
        }

        // The session controller pushes its state into this LiveData. The observer above only
        // receives values while the owner is at least STARTED.
        appSession.observeState(inactivityObserver)
    }

    /**
     * Handles authentication state changes and manages session activation.
     *
     * @param isAuthenticationActivity Whether the current activity is an authentication activity.
     * @param isActive Whether the session is currently active.
     */

    private fun handleAuthState(isAuthenticationActivity: Boolean, isActive: Boolean) {
        // Only a true state is handled. A false value is ignored, so isActive is never set back to
        // false here.
        if (isActive) {
            appSession.isActive = isActive
            // Activities implementing AuthenticationInterface are not navigated away, so the
            // inactivity message is not shown over them.
            if (!isAuthenticationActivity) {
                appSession.navigate(
                    ApplicationConfiguration.getInstance().router,
                    "KEY_SHOW_INACTIVITY_MESSAGE"
                )
            }
        }
    }

    /**
     * Resets the inactivity timer to track user activity.
     */

    public fun resetInactivityTimer() {
        appSession.start()
    }

    /*
     * Functional Region: session events
     */

    /**
     * The shared session event: network errors that end the session (FORCE_LOGOUT) are posted here
     * and observed by every SFoundationBaseActivity.
     */
    @Suppress("UNCHECKED_CAST")
    public fun getSessionErrors(): SingleLiveEvent<SBSFoundationException> =
        liveData as SingleLiveEvent<SBSFoundationException>

    /**
     * The same shared event, untyped, for callers that hand it on as their error event.
     */
    @Suppress("UNCHECKED_CAST")
    public fun getSessionInfo(): SingleLiveEvent<Any?> = liveData as SingleLiveEvent<Any?>

    public fun errorEvent(): SingleLiveEvent<Any?> = getSessionInfo()

    /** The shared event, handed to requests as their error event (same as [getSessionInfo]). */
    public val singleLiveEvent: SingleLiveEvent<Any?> get() = getSessionInfo()

    /** The shared event, handed to requests as their error event (same as [getSessionInfo]). */
    public val sbsExceptionEvent: SingleLiveEvent<Any?> get() = getSessionInfo()

    public fun getSessionContext(): SingleLiveEvent<Any?> = getSessionInfo()

    public fun getRequestContext(): SingleLiveEvent<Any?> = getSessionInfo()

    public fun getLoadingEvent(): SingleLiveEvent<Any?> = getSessionInfo()

    /** Whether push notifications are enabled for this app. */
    public val isPushEnabled: Boolean get() = notificationsService.isEnabled()

    /**
     * The server ended the session: the local session is closed the same way as a logout.
     */
    public fun onForceLogout(lifecycleOwner: LifecycleOwner) {
        logout(lifecycleOwner)
        clearServiceCaches()
    }

    /**
     * The account was locked: the session ends as on a forced logout.
     */
    public fun onAccountLocked(lifecycleOwner: LifecycleOwner) {
        onForceLogout(lifecycleOwner)
    }

    /**
     * The app PIN or biometrics unlocked the app: the session counts as active again and both
     * timers restart.
     */
    public fun onUnlockSuccess() {
        appSession.setPaused(false)
        appSession.refresh()
        appSession.start()
    }

    /**
     * Called before a logout screen hands over to the navigation destination: cached service data
     * goes and the inactivity timer stops.
     */
    public fun onLogout() {
        clearServiceCaches()
        appSession.clear()
    }

    /*
     * Functional Region: Logout handle
     */

    /**
     * Removes the session from Keycloak by sending a logout request to end the session.
     *
     * @param sessionId The session ID to be terminated.
     */

    private fun removeSessionFromKeycloak(sessionId: String?) {
        // Runs on the IO dispatcher because execute() blocks. The job is cancelled if the
        // ViewModel is cleared before it finishes.
        viewModelScope.launch(ioDispatcher) {
            // Only IOException is caught. Any other exception thrown here reaches the coroutine
            // scope unhandled.
            try {
                @Suppress("UNCHECKED_CAST")
                val jsonResponse = (tokenController.createTokenCall() as Call<TokenController.ApiEndpoints>).execute()
                // The end-session request is sent only when the endpoints call succeeds with a
                // body and sessionId is not null. Otherwise nothing is sent.
                if (jsonResponse.isSuccessful && jsonResponse.body() != null) {
                    sessionId?.let {
                        val response = tokenController.requestToken(
                            jsonResponse.body()?.endSessionEndpoint,
                            it
                        )
                        // The end-session response is not inspected, and a failed request is not
                        // retried.
                        response?.execute()
                    }
                }
            } catch (exception: IOException) {
                // Network errors are ignored
            }
        }
    }

    /**
     * Logs out the user, clears session data and restarts relevant services.
     *
     * @param lifecycleOwner The lifecycle owner.
     */

    public fun logout(lifecycleOwner: LifecycleOwner) {
        // Store local session info before clearing it
        val localSessionId = SBSFoundation.pushOTPController.security.getDeviceId()

        // Reset session state
        resetSessionState(localSessionId, lifecycleOwner)

        // The ID is read before clearSession runs below. It is passed by value, so the
        // asynchronous end-session request still gets the ID of the session being closed.
        val sessionId = sessionController.getSessionId()

        // Remove session from Keycloak
        removeSessionFromKeycloak(sessionId)

        // Clear header session and PIN
        sessionController.clearSession()
        appPin.clearPin()

        // restart services
        accountService.start()
        termDepositService.start()
        loanService.start()
    }

    /**
     * This only records the analytics event; it does not log out.
     */
    public fun trackLogoutConfirm(){
        analytics.trackEvent(
            ClickActionEvent(
                eventName = AnalyticsEventName.LogoutConfirm,
                category = FoundationAnalyticsCategory.More(
                    FoundationAnalyticsCategory.More.MoreAnalyticsSubCategory.More_
                ),
                clickType = ClickType.SELECT,
                eventAction = AnalyticsEventAction.LogoutConfirm
            )
        )
    }

    /**
     * Resets session state, including trusted device data and notification status.
     *
     * @param localSessionId The local session ID.
     * @param lifecycleOwner The lifecycle owner.
     */
    private fun resetSessionState(
        localSessionId: String?,
        lifecycleOwner: LifecycleOwner,
    ) {
        // Stop other services
        trustedDevice.setTrustedDeviceShown(false)
        // Both flags are reset even when there is no local session ID. Device removal and storage
        // clearing need a non-blank ID.
        notificationsService.setEnabled(false)
        if (!localSessionId.isNullOrBlank()) {
            // A fresh MutableLiveData and SingleLiveEvent are passed, so nothing here observes the
            // outcome of the removal.
            trustedDevice.removeTrustedDevice(localSessionId,
                lifecycleOwner,
                MutableLiveData<Any?>(),
                SingleLiveEvent<Any?>())
            // Storage is cleared right after removal is started, whatever the removal's outcome.
            // The ID was already read from it before this call.
            SBSFoundation.pushOTPController.security.deleteKeys()
        }
    }

    /**
     * Clears cached service data.
     */

    public fun clearServiceCaches(){
        // Stop caching from accountService
        accountService.stop()

        // Remove caching from loanService
        loanService.stop()

        // Remove caching from termDepositService
        termDepositService.stop()
    }
}
