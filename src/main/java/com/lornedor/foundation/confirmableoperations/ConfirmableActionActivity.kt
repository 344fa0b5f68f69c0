/*
 * Drives a sensitive action through confirmation. Given a response with a new action id, it
 * fetches the action's details and acts on the pending step: a push OTP confirmed by biometrics or
 * app PIN, or SMS verification, or pending authorisation. On the push path,
 * handleConfirmableResource shows loading and starts a timeout. A broadcast received after
 * registerPushReceiver goes to the manager, and the push observer then cancels the timeout and
 * opens biometrics or the app-PIN unlock. Results from launched screens end in the subclass's
 * onConfirmableSuccess, showConfirmationError or onConfirmableException, while
 * SBSFoundation.sessionIdentifier holds the current action id.
 */
package com.lornedor.foundation.confirmableoperations

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.view.WindowManager
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.biometrics.utils.BiometricUtils
import com.lornedor.foundation.common.base.LogoutHelper
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.base.SFoundationBaseActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.ui.SensitiveActionPermissionsActivity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.smsverification.ui.SMSVerificationActivity
import com.lornedor.foundation.uicomponents.view.extensions.isKeyguardLocked
import java.util.Locale
import java.util.concurrent.Executor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses supply the view model class, the manager and the success and exception handlers. The
 * generic T is only resolved through getViewModelClass, so that method must return the class of T
 * itself.
 */
abstract class ConfirmableActionActivity<T : ConfirmableActionViewModel> : MainActivity(),
    ConfirmableCodeView {
    companion object {
        private const val TAG = "ConfirmableActionActivity"
    }

    /**
     * Being lazy, the abstract getViewModelClass runs on first access, after the subclass is fully
     * constructed, rather than during this constructor, when subclass fields would still be unset.
     */
    private val viewModelLazy = lazy { ViewModelProvider(this)[getViewModelClass()] }

    /**
     * Lazy for the same reason: createConfirmableManager is abstract and is only called on first
     * use of confirmableManager.
     */
    private val confirmableManagerLazy = lazy { createConfirmableManager() }

    /**
     * The subclass's view model; subclasses may declare their own `viewModel`.
     */
    val confirmableViewModel: T by viewModelLazy

    fun getViewModel(): T = confirmableViewModel
    val confirmableManager: ConfirmableActionManager by confirmableManagerLazy

    /**
     * The property confirmableManager already produces a JVM getter named getConfirmableManager,
     * so this function needs a different JVM name to avoid a signature clash.
     */
    @JvmName("confirmableManagerInstance")
    fun getConfirmableManager(): ConfirmableActionManager = confirmableManager

    private lateinit var executor: Executor
    /**
     * Null means no prompt has been built, or it was dropped by showSensitivePermissionsRequired;
     * the push observer reads this to choose app-PIN unlock over biometrics.
     */
    private var biometricPrompt: BiometricPrompt? = null
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * Posted by startTimeout and removed by the push observer, so if no push is handled within
     * retryTime the default error is shown.
     */
    private val timeoutRunnable = Runnable { showDefaultError() }

    /**
     * A Handler built with no Looper binds to the thread that creates it; in the shown calls that
     * first access happens on the main thread.
     */
    private val pushHandlerLazy = lazy { Handler() }

    private val pushHandler by pushHandlerLazy

    /**
     * The default passes a fresh LiveData with no observer attached here, so any result is not
     * read unless a subclass overrides this.
     */
    open fun proceedWithConfirmation() {
        confirmableManager.sendPendingCode(this, MutableLiveData<Any?>())
    }

    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context?, intent: Intent?) = handlePushIntent(intent)
    }

    /**
     * registerForActivityResult has to be called before the activity starts, which is why every
     * launcher here is a field set at construction.
     */
    private val unlockLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        ::onUnlockResult)

    private fun onUnlockResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            proceedWithConfirmation()
        } else {
            // The code is BiometricPrompt.ERROR_USER_CANCELED, so overrides see a failed unlock as
            // a user cancel.
            onAuthenticationFailed(BiometricPrompt.ERROR_USER_CANCELED, getString(R.string.authentication_cancelled))
        }
    }

    protected fun getUnlockLauncher(): ActivityResultLauncher<Intent> {
        return unlockLauncher
    }

    /**
     * After the app-PIN unlock used for non-trusted devices, this continues to SMS verification
     * with the stored action id; a cancelled unlock or a missing id is reported as a user cancel.
     */
    private val smsFallbackLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        if (result.resultCode == RESULT_OK && !SBSFoundation.sessionIdentifier.isNullOrEmpty()) {
            launchSmsVerification(SBSFoundation.sessionIdentifier ?: "")
        } else {
            onAuthenticationFailed(BiometricPrompt.ERROR_USER_CANCELED, getString(R.string.authentication_cancelled))
        }
    }

    /**
     * Shared by SMS verification and pending authorisation, so both screens return through
     * onAuthenticationResult.
     */
    private var authLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(),
        ::onAuthenticationResult)

    private fun launchSmsVerification(actionId: String) {
        val intent = Intent(this, SMSVerificationActivity::class.java)
            .putExtra("confirmable_action_id", actionId)
        authLauncher.launch(intent)
    }

    /**
     * If routing yields no intent, nothing is launched and no result callback will follow.
     */
    private fun launchPendingAuthorisation(actionId: String) {
        LowCodeController.PACKAGE.FOUNDATION
            .run { FoundationRoutingActionIntent(this) }
            .getIntent(this, "pending_authorisation")
            ?.apply { putExtra("confirmable_action_id", actionId) }
            ?.let { authLauncher.launch(it) }
    }

    private fun onAuthenticationResult(result: ActivityResult) {
        if (result.resultCode == RESULT_OK) {
            val response =
                result.data?.getSerializableExtra("authentication_result") as? ConfirmableResponse
            // equals is case-sensitive, so only the exact lowercase "completed" or "exempted"
            // counts as success; a state of "COMPLETED" goes to showConfirmationError.
            if (response?.data?.attributes?.state?.equals("COMPLETED".lowercase(Locale.ROOT)) == true ||
                response?.data?.attributes?.state?.equals("EXEMPTED".lowercase(Locale.ROOT)) == true
            ) {
                onConfirmableSuccess(response)
            } else {
                showConfirmationError(response)
            }
        } else {
            // The cast yields null when the extra is absent or of another type, and that null is
            // passed on to the subclass.
            val error =
                result.data?.getSerializableExtra("authentication_result") as? ConfirmableExeption
            onConfirmableException(error)
        }
    }

    open fun onAuthenticationFailed(errorCode: Int, errString: CharSequence) {
        /**
         * Empty method that can be overriden.
         */
    }

    /**
     * The main executor makes the biometric callbacks run on the main thread, where they touch UI
     * and launchers.
     */
    private fun initBiometricPrompt() {
        executor = ContextCompat.getMainExecutor(this)

        val callback = object : BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                super.onAuthenticationError(errorCode, errString)
                handleAuthenticationError(errorCode, errString)
            }

            override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                proceedWithConfirmation()
            }
        }

        biometricPrompt = BiometricPrompt(this, executor, callback)

        promptInfo = BiometricUtils.buildPromptInfo(false)
    }

    /**
     * Returns early when the id equals the current session id, so an action already in progress is
     * not fetched again; this also holds when both are null.
     */
    override fun showResponse(confirmableResponse: ConfirmableResponse) {
        SBSLogger.debug(TAG,
            "Existing Sensitive Action ID: ${SBSFoundation.sessionIdentifier}")
        SBSLogger.debug(TAG,
            "New Sensitive Action ID: ${confirmableResponse.data?.id}")
        if (confirmableResponse.data?.id == SBSFoundation.sessionIdentifier) {
            return
        }
        val fetch = MutableLiveData<Resource<ConfirmableResponse>>().apply {
            observe(this@ConfirmableActionActivity) {
                setLoadingVisible(false)
                when (it.status) {
                    Resource.STATUS.LOADED_FROM_NETWORK -> {
                        // Steps come from the nested attributes, else from the top level; if
                        // neither exists the observer stops without updating the session id.
                        val steps = it.data.data?.attributes?.steps
                            ?: it.data.steps ?: return@observe

                        // Stored before dispatch so the SMS fallback launcher and later duplicate
                        // checks in showResponse see the new id.
                        SBSFoundation.sessionIdentifier =
                            it.data.data?.id
                        SBSLogger.debug(TAG,
                            "Sensitive Action Id: ${SBSFoundation.sessionIdentifier}")

                        when (steps.pendingMethod) {
                            ConfirmableMethod.PUSHOTP -> {
                                SBSLogger.info(TAG,
                                    "Confirmable action's required PUSH_OTP step")
                                handleConfirmableResource(it)
                            }

                            ConfirmableMethod.SMS_OTP -> {
                                val actionId = it.data.data?.id ?: return@observe
                                SBSLogger.info(TAG,
                                    "Confirmable action's required SMS_OTP step")

                                // The setting is nullable; only an explicit true takes the app-PIN
                                // route, while null or false goes straight to SMS.
                                val isAppPin =
                                    SBSFoundation.lowCodeConfig?.foundationConfig?.appPinForNonTrustedDevice
                                if (isAppPin == true) {
                                    launchUnlockAppPin(smsFallbackLauncher)
                                } else {
                                    launchSmsVerification(actionId)
                                }
                            }

                            else -> {
                                SBSLogger.error(TAG,
                                    "Confirmable action's required step isn't of type push/sms")
                            }
                        }
                    }

                    Resource.STATUS.ERROR,
                    Resource.STATUS.OFFLINE_ERROR,
                    -> {
                        handleErrorStatus(it.status,
                            it.error as? SBSFoundationException?,
                            LowCodeController.PACKAGE.FOUNDATION)
                    }

                    else -> Unit
                }
            }
        }
        // The observer is attached before the fetch starts, and the fetch runs only when the
        // response carries an id.
        confirmableResponse.data?.id?.let {
            confirmableManager.getConfirmableInfo(this, it, fetch)
        }
        setLoadingVisible(true)
    }

    abstract fun onConfirmableException(exception: ConfirmableExeption?)

    abstract fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?)

    abstract fun createConfirmableManager(): ConfirmableActionManager

    open fun showSensitivePermissionsRequired() {
        SBSLogger
            .error(TAG, "Required Permissions are not granted!!")

        val intent = Intent(this, SensitiveActionPermissionsActivity::class.java)
            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)
        startActivity(intent)
        // Dropping the prompt makes a later push observer fall back to app-PIN unlock when push is
        // available.
        biometricPrompt = null
        setLoadingVisible(false)
    }

    fun showDefaultError() {
        setLoadingVisible(false)
        showError(
            SBSErrorActivity.SBSErrorModel()
        )
    }

    open fun showConfirmationError(data: ConfirmableResponse?) {
        showError(
            SBSErrorActivity.SBSErrorModel()
        )
    }

    /**
     * Each call returns a new observer. App-PIN unlock is chosen only when there is an app PIN, no
     * prompt was built and push is available. Otherwise the existing prompt is shown, and if no
     * prompt exists nothing happens.
     */
    fun createPushObserver() = Observer<Resource<*>> {
        pushHandler.removeCallbacks(timeoutRunnable)
        setLoadingVisible(false)

        if (confirmableViewModel.hasAppPin() && biometricPrompt == null && confirmableViewModel.isPushAvailable()) {
            launchUnlockAppPin(unlockLauncher)
        } else {
            biometricPrompt?.authenticate(promptInfo)
        }
    }

    /**
     * A blank or missing stored credential means push OTP can't be used, so the action goes to
     * pending authorisation instead. With a credential, biometrics takes priority over plain push.
     */
    private fun handleConfirmableResource(confirmableResponseResource: Resource<ConfirmableResponse>) {
        val publicKey = SBSFoundation.pushOTPController.security.getStoredCredentials()
        if (!publicKey.isNullOrBlank()) {
            when {
                confirmableViewModel.isBiometricAvailable() -> {
                    initBiometricPrompt()
                    postBiometricPrompt()
                }

                confirmableViewModel.isPushAvailable() -> {
                    postBiometricPrompt()
                }

                else -> {
                    showSensitivePermissionsRequired()
                }
            }
        } else {
            confirmableResponseResource.data.data?.id?.let {
                launchPendingAuthorisation(it)
            }
        }
    }

    /**
     * retryTime is passed straight to postDelayed, so its value is read as milliseconds before
     * the default error is shown.
     */
    fun startTimeout() {
        // removeCallbacks in the push observer clears every pending copy, so repeated calls don't
        // leave stale timeouts behind once a push is handled.
        pushHandler.postDelayed(
            timeoutRunnable,
            ApplicationConfiguration.getInstance().retryTime
        )
    }

    protected fun launchUnlockAppPin(launcher: ActivityResultLauncher<Intent>) {
        LowCodeController.PACKAGE.FOUNDATION
            .run { FoundationRoutingActionIntent(this) }
            .getIntent(this, "unlock_app_pin")
            ?.apply { putExtra("is_from_sensitive_action", true) }
            ?.let { launcher.launch(it) }
    }

    /**
     * Intents without a DecryptedPush extra are ignored; otherwise the manager reports through a
     * LiveData observed by a new push observer.
     */
    fun handlePushIntent(intent: Intent?) {
        val decryptedPush = intent?.getSerializableExtra("DECRYPTED_PUSH") as? DecryptedPush
        if (decryptedPush != null) {
            SBSLogger.debug(TAG, "Push received $decryptedPush")
            confirmableManager.handleOtpPush(this, decryptedPush,
                MutableLiveData<Resource<*>>().apply { observe(this@ConfirmableActionActivity, createPushObserver()) })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // FLAG_SECURE blocks screenshots and screen recording of this window whenever the security
        // detector disallows capture.
        if (!ApplicationConfiguration.getInstance().securityDetector.isScreenCaptureAllowed()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    fun registerPushReceiver() {
        // The receiver is not exported and requires the internal broadcast permission, so only
        // senders holding that permission within the app can deliver the push-ready broadcast.
        ContextCompat.registerReceiver(this,
            pushReceiver,
            IntentFilter("com.gft.fidor.broadcastreceiver.PUSHOTP_READY"),
            SFoundationBaseActivity.INTERNAL_BROADCAST_PERMISSION,
            null,
            ContextCompat.RECEIVER_NOT_EXPORTED)
    }

    /**
     * runCatching absorbs the exception thrown when the receiver isn't registered, so onDestroy
     * works even if registerPushReceiver was never called.
     */
    fun unregisterPushReceiver() = runCatching { unregisterReceiver(pushReceiver) }

    override fun onDestroy() {
        super.onDestroy()
        unregisterPushReceiver()
    }

    protected fun handleAuthenticationError(errorCode: Int, errString: CharSequence) {
        when (errorCode) {
            // On biometric lockout, the app PIN is the fallback when one exists; otherwise the
            // user is logged out.
            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                if (confirmableViewModel.hasAppPin()) {
                    launchUnlockAppPin(unlockLauncher)
                } else {
                    LogoutHelper.performLogout(this, false)
                }
            }

            BiometricPrompt.ERROR_USER_CANCELED -> {
                // lifecycleScope cancels this coroutine on destroy, so the delayed keyguard check
                // never runs after the activity is gone. A locked keyguard after a cancel leads to
                // logout, and any other cancel is reported to the subclass.
                lifecycleScope.launch {
                    // Wait briefly before checking the keyguard state
                    delay(200)
                    if (this@ConfirmableActionActivity.isKeyguardLocked()) {
                        LogoutHelper.performLogout(this@ConfirmableActionActivity, false)
                    } else onAuthenticationFailed(errorCode, errString)
                }
            }

            else -> onAuthenticationFailed(errorCode, errString)
        }
    }

    private fun postBiometricPrompt() {
        // Runs on the UI thread so the loading state changes there and the timeout handler is
        // first created on the main looper.
        runOnUiThread {
            setLoadingVisible(true)
            startTimeout()
        }
    }

    /**
     * Used by the lazy view model lookup; the returned class must match T, or the cast of the
     * ViewModelProvider result fails at runtime.
     */
    abstract fun getViewModelClass(): Class<T>
}
