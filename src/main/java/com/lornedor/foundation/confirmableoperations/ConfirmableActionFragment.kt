/*
 * Runs a server-confirmed sensitive action from a fragment. showResponse asks the confirmable
 * manager for the action's current steps, and the pending method picks push-OTP or SMS-OTP
 * handling. For push-OTP with a stored push credential, the fragment blurs and waits with a
 * timeout until a push broadcast arrives. The push then resumes into the biometric prompt or the
 * app-PIN screen. Without a stored credential, a pending-authorisation screen is opened instead.
 * Biometric or PIN success sends the pending code through the manager, and results from the PIN,
 * SMS and pending-authorisation screens end in the abstract or open callbacks. The blur flag, the
 * timeout runnable on pushHandler and the optional biometricPrompt are the state these steps
 * share.
 */
package com.lornedor.foundation.confirmableoperations

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Handler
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
import com.lornedor.foundation.common.base.MainFragment
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.base.SFoundationBaseActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.ui.SensitiveActionPermissionsActivity
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.smsverification.ui.SMSVerificationActivity
import com.lornedor.foundation.uicomponents.view.extensions.isKeyguardLocked
import java.util.concurrent.Executor
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Subclasses supply the view model class, the manager and the success and error callbacks; T is
 * resolved through a ViewModelProvider scoped to this fragment.
 */
abstract class ConfirmableActionFragment<T : ConfirmableActionViewModel> :
    MainFragment(), ConfirmableCodeView {
    private lateinit var executor: Executor
    /**
     * Null until setupBiometricPrompt runs, and set back to null by onPermissionsRequired;
     * resumeAuthentication uses its nullness when choosing between the app-PIN screen and the
     * biometric prompt.
     */
    private var biometricPrompt: BiometricPrompt? = null

    val confirmableViewModel: T by lazy {
        ViewModelProvider(this)[getViewModelClass()]
    }

    abstract fun getViewModelClass(): Class<T>

    /**
     * Lazy, so createConfirmableManager runs at most once, on first use, and every later call gets
     * that same manager.
     */
    private val confirmableManagerLazy = lazy { createConfirmableManager() }

    fun getConfirmableManager(): ConfirmableActionManager = confirmableManagerLazy.value

    abstract fun createConfirmableManager(): ConfirmableActionManager
    abstract fun onConfirmableError(exception: ConfirmableExeption?)

    abstract fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?)

    /**
     * A single Runnable instance, so scheduleAuthTimeout and the removeCallbacks calls in
     * resumeAuthentication and onDestroyView all refer to the same object.
     */
    private val authTimeoutRunnable = Runnable { onAuthTimeout() }
    /**
     * A Handler built without a Looper binds to the looper of the thread that first reads this
     * property.
     */
    private val pushHandler: Handler by lazy { Handler() }

    private val pushReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            onPushReceived(intent)
        }
    }

    private val logTag = "ConfirmableActionFragment"

    /**
     * Built once and reused for every authenticate call.
     */
    private val promptInfo = BiometricUtils.buildPromptInfo(false)

    /**
     * The three launchers are registered as property initialisers, during fragment construction,
     * which the Activity Result API requires to happen before the fragment is started.
     */
    private val biometricUnlockLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onUnlockResult(result)
        }

    private val smsVerificationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onSmsVerificationResult(result)
        }

    private val pendingAuthorisationLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onPendingAuthorisationResult(result)
        }

    /**
     * Reached when a push credential exists but neither biometrics nor push is available; it opens
     * the permissions screen in a new task, drops any prompt and removes the blur.
     */
    open fun onPermissionsRequired() {
        SBSLogger.error(logTag, "Required Permissions are not granted!!")
        startActivity(Intent(requireContext(), SensitiveActionPermissionsActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK))
        biometricPrompt = null
        setBlurEnabled(false)
    }

    fun onPushReceived(intent: Intent?) {
        // Intents without a DecryptedPush extra, or with an extra of another type, are ignored by
        // the safe cast.
        val decryptedPush = intent?.getSerializableExtra("DECRYPTED_PUSH") as? DecryptedPush
        decryptedPush?.let {
            SBSLogger.debug(logTag, "Push received")
            // Each push gets a fresh LiveData observed with this fragment as lifecycle owner, so
            // the manager's result reaches resumeAuthentication only while the fragment is at
            // least started.
            val liveData = MutableLiveData<Resource<*>>()
            liveData.observe(this, createPushObserver())
            getConfirmableManager().handleOtpPush(
                this,
                decryptedPush,
                liveData
            )
        }
    }

    fun createPushObserver(): Observer<Resource<*>> {
        return Observer { resumeAuthentication(it) }
    }

    /**
     * Lockout falls back to the app PIN when one is set and otherwise logs out. A user cancel
     * waits DELAY_AFTER_KEYGUARD (200 ms) before checking the keyguard, so a cancel that coincides
     * with a locked keyguard ends in logout rather than in onAuthenticationFailed.
     */
    private fun handleAuthenticationError(errorCode: Int, errString: CharSequence) {
        when (errorCode) {
            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                if (confirmableViewModel.hasAppPin()) {
                    launchUnlockAppPin(biometricUnlockLauncher)
                } else {
                    LogoutHelper.performLogout(requireContext(), false)
                }
            }
            BiometricPrompt.ERROR_USER_CANCELED -> {
                lifecycleScope.launch {
                    delay(DELAY_AFTER_KEYGUARD)
                    if (requireContext().isKeyguardLocked()) {
                        LogoutHelper.performLogout(requireContext(), false)
                    } else {
                        onAuthenticationFailed(errorCode = errorCode, errString = errString)
                    }
                }
            }
            else -> onAuthenticationFailed(errorCode = errorCode, errString = errString)
        }
    }

    /**
     * Does nothing by default; it is also called with ERROR_USER_CANCELED when the PIN or SMS path
     * is cancelled.
     */
    open fun onAuthenticationFailed(errorCode: Int, errString: CharSequence) {}
    private fun handleConfirmableResponse(confirmableResponse: Resource<*>) {
        // A non-blank stored push credential lets this device answer the push OTP itself;
        // otherwise the action id goes to the pending-authorisation screen.
        val pushId = SBSFoundation.pushOTPController.security.getStoredCredentials()
        if (!pushId.isNullOrBlank()) {
            if (confirmableViewModel.isBiometricAvailable()) {
                setupBiometricPrompt()
                showAuthenticationOnUiThread()
            } else if (confirmableViewModel.isPushAvailable()) {
                showAuthenticationOnUiThread()
            } else {
                onPermissionsRequired()
            }
        } else {
            // The data is the ConfirmableResponse that the showResponse observer already cast; a
            // null id launches nothing.
            val response = confirmableResponse.data as ConfirmableResponse
            response.data?.id?.let { id ->
                launchPendingAuthorisation(id)
            }
        }
    }

    private fun setupBiometricPrompt() {
        // The main executor makes the callbacks below run on the UI thread.
        executor = ContextCompat.getMainExecutor(requireContext())
        val biometricCallback: BiometricPrompt.AuthenticationCallback =
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(errorCode: Int, errString: CharSequence) {
                    super.onAuthenticationError(errorCode, errString)
                    handleAuthenticationError(errorCode, errString)
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    authenticateWithBiometrics()
                }
            }

        // Creating the prompt does not show it; authenticate in resumeAuthentication does.
        biometricPrompt = BiometricPrompt(this, executor, biometricCallback)
    }

    private fun resumeAuthentication(confirmableResponse: Resource<*>) {
        // Cancels the waiting timeout first, so a push that arrives in time is not followed by
        // dismissWithError.
        pushHandler.removeCallbacks(authTimeoutRunnable)
        // With an app PIN, no biometric prompt and push available, the PIN screen is opened;
        // otherwise the biometric prompt is shown if one was set up.
        if (confirmableViewModel.hasAppPin() && biometricPrompt == null && confirmableViewModel.isPushAvailable()) {
            launchUnlockAppPin(biometricUnlockLauncher)
        } else {
            biometricPrompt?.authenticate(promptInfo)
        }
    }

    private fun authenticateWithBiometrics() {
        // Reached after biometric success or an OK result from the PIN screen opened through
        // biometricUnlockLauncher.
        getConfirmableManager().sendPendingCode(
            this,
            MutableLiveData<Any?>()
        )
    }

    private fun onAuthTimeout() {
        dismissWithError()
    }

    /**
     * Clears the blur and shows the default error model; onAuthTimeout calls it when no push
     * arrives within the retry time.
     */
    fun dismissWithError() {
        setBlurEnabled(false)
        showError(SBSErrorActivity.SBSErrorModel())
    }

    /**
     * getIntent may return null, in which case nothing is launched; the result arrives in
     * onPendingAuthorisationResult.
     */
    private fun launchPendingAuthorisation(actionId: String) {
        FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
            .getIntent(requireContext(), PENDING_AUTHORISATION)?.apply {
                putExtra("confirmable_action_id", actionId)
                pendingAuthorisationLauncher.launch(this)
            }
    }

    /**
     * Launched through pendingAuthorisationLauncher, so the SMS screen's result is handled by
     * onPendingAuthorisationResult, not by onSmsVerificationResult.
     */
    private fun launchSmsVerificationIntent(actionId: String) {
        val intent =
            Intent(context, SMSVerificationActivity::class.java).putExtra(
                "confirmable_action_id",
                actionId
            )
        pendingAuthorisationLauncher.launch(intent)
    }

    /**
     * With no attached activity, nothing is blurred and no timeout is scheduled.
     */
    private fun showAuthenticationOnUiThread() {
        activity?.runOnUiThread {
            onUiAuthReady()
        }
    }

    /**
     * The timeout fires dismissWithError unless resumeAuthentication or onDestroyView removes it
     * first.
     */
    private fun onUiAuthReady() {
        setBlurEnabled(true)
        scheduleAuthTimeout()
    }

    /**
     * The caller picks where the PIN result goes: biometricUnlockLauncher continues to sending the
     * code, and smsVerificationLauncher continues to SMS verification.
     */
    private fun launchUnlockAppPin(launcher: ActivityResultLauncher<Intent>) {
        FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(
            requireContext(),
            UNLOCK_APP_PIN
        )?.apply {
            putExtra("is_from_sensitive_action", true)
            launcher.launch(this)
        }
    }

    private fun onSmsVerificationResult(result: ActivityResult) {
        // An OK PIN result with a non-empty session identifier, which showResponse set to the
        // action id, opens SMS verification for that id; any other outcome is reported as a user
        // cancellation.
        if (result.resultCode == Activity.RESULT_OK && !SBSFoundation.sessionIdentifier.isNullOrEmpty()) {
            launchSmsVerificationIntent(SBSFoundation.sessionIdentifier ?: "")
        } else {
            val errMsg =
                this.getString(R.string.authentication_cancelled)
            onAuthenticationFailed(BiometricPrompt.ERROR_USER_CANCELED, errMsg)
        }
    }

    /**
     * OK sends the pending code; any other result, such as the user backing out, reports
     * ERROR_USER_CANCELED with the localised cancel message.
     */
    private fun onUnlockResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            authenticateWithBiometrics()
        } else {
            val errMsg =
                this.getString(R.string.authentication_cancelled)
            onAuthenticationFailed(BiometricPrompt.ERROR_USER_CANCELED, errMsg)
        }
    }

    private fun onPendingAuthorisationResult(result: ActivityResult) {
        // Read before the result code is checked; a missing extra or one of another type gives
        // null, which counts as not successful.
        val confirmableResponse =
            result.data?.getSerializableExtra("authentication_result") as? ConfirmableResponse
        if (result.resultCode == Activity.RESULT_OK) {
            // Success needs the state to equal "completed" or "exempted" exactly in lower case;
            // for example, a state of "COMPLETED" does not match and goes to onActionNotCompleted.
            val isSuccessful = confirmableResponse?.data?.attributes?.state ==
                    "COMPLETED".lowercase() ||
                    confirmableResponse?.data?.attributes?.state ==
                    "EXEMPTED".lowercase()
            if (isSuccessful) {
                onConfirmableSuccess(confirmableResponse)
            } else {
                onActionNotCompleted(confirmableResponse)
            }
        } else {
            //Fail for User Canceling the action.
            onConfirmableError(null)
        }
    }

    /**
     * Shows the generic error by default; the response passed to an override may be null.
     */
    open fun onActionNotCompleted(confirmableResponse: ConfirmableResponse?) {
        showError(SBSErrorActivity.SBSErrorModel())
    }

    fun scheduleAuthTimeout() {
        // The configured retry time is used as the delay in milliseconds.
        pushHandler.postDelayed(
            authTimeoutRunnable,
            ApplicationConfiguration.instance.getRetryTime()
        )
    }

    /**
     * The receiver is not exported and requires senders to hold INTERNAL_BROADCAST_PERMISSION.
     * Subclasses call this to start listening, and onDestroyView unregisters it.
     */
    fun registerPushReceiver() {
        ContextCompat.registerReceiver(
            requireContext(),
            pushReceiver,
            IntentFilter("com.example.app.broadcastreceiver.PUSHOTP_READY"),
            SFoundationBaseActivity.INTERNAL_BROADCAST_PERMISSION,
            null,
            ContextCompat.RECEIVER_NOT_EXPORTED
        )
    }

    /**
     * runCatching absorbs the exception thrown when the receiver is not registered, so repeated or
     * unmatched calls do not throw.
     */
    fun unregisterPushReceiver() = runCatching { context?.unregisterReceiver(pushReceiver) }

    /**
     * Removes both push-side waits, the receiver and any pending timeout, so onAuthTimeout cannot
     * run after the view is destroyed.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        unregisterPushReceiver()
        pushHandler.removeCallbacks(authTimeoutRunnable)
    }

    override fun showResponse(confirmableResponse: ConfirmableResponse) {
        SBSLogger.info(logTag, "Existing Sensitive Action ID: " + SBSFoundation.sessionIdentifier)
        SBSLogger.info(logTag, "New Sensitive Action ID: " + confirmableResponse.data?.id)
        // An id equal to the stored session identifier means this action is already in progress
        // and the response is ignored; a different id, including null against a set identifier,
        // enters this branch.
        if (confirmableResponse.data?.id != SBSFoundation.sessionIdentifier) {
            val liveData = MutableLiveData<Resource<*>>()
            liveData.observe(
                this,
                Observer {
                    setBlurEnabled(false)
                    when (it.status) {
                        Resource.STATUS.LOADED_FROM_NETWORK -> {
                            val confirmableResponse = it.data as ConfirmableResponse
                            // Steps come from the action's attributes, or from the response itself
                            (confirmableResponse.data?.attributes?.steps ?: confirmableResponse.steps)?.let { steps ->
                                SBSFoundation.sessionIdentifier = confirmableResponse.data?.id
                                // PUSHOTP goes to handleConfirmableResponse with the whole
                                // Resource, SMS_OTP needs a non-null action id, and any other
                                // method is only logged.
                                when (steps.pendingMethod) {
                                    ConfirmableMethod.PUSHOTP -> {
                                        SBSLogger.info(
                                            logTag,
                                            "Confirmable action's required PUSH_OTP step"
                                        )
                                        handleConfirmableResponse(it)
                                    }

                                    ConfirmableMethod.SMS_OTP -> {
                                        (confirmableResponse.data?.id)?.let { id ->
                                            SBSLogger.info(
                                                logTag,
                                                "Confirmable action's required SMS_OTP step"
                                            )
                                            // Only an explicit true adds the PIN step, whose OK
                                            // result then opens SMS verification; a null config or
                                            // flag goes straight to SMS verification.
                                            if (SBSFoundation.lowCodeConfig?.foundationConfig?.appPinForNonTrustedDevice == true) {
                                                launchUnlockAppPin(smsVerificationLauncher)
                                            } else {
                                                launchSmsVerificationIntent(id)
                                            }
                                        }
                                    }

                                    else -> {
                                        SBSLogger.error(
                                            logTag,
                                            "Confirmable action's required step isn't of type push/sms"
                                        )
                                    }
                                }
                            }
                        }

                        // Both error statuses are passed on with the exception when it is an
                        // SBSFoundationException, and with null otherwise.
                        Resource.STATUS.ERROR, Resource.STATUS.OFFLINE_ERROR -> {
                            showError(
                                it.status,
                                it.error as? SBSFoundationException,
                                LowCodeController.PACKAGE.FOUNDATION
                            )
                        }

                        else -> {
                            //do nothing
                        }
                    }
                }
            )
            //activate confirmable sensitive action: its current steps, as ConfirmableActionActivity fetches them
            confirmableResponse.data?.id?.let {
                // The manager posts the steps into liveData, which the observer above handles.
                getConfirmableManager().getConfirmableInfo(this, it, liveData)
                setBlurEnabled(true)
            }
            // Blur stays on until the observer receives its first status. No request is sent and
            // no blur is shown when the id is null.
        }
    }

    companion object {
        private const val PENDING_AUTHORISATION = "pending_authorisation"
        private const val UNLOCK_APP_PIN = "unlock_app_pin"
        /**
         * Milliseconds, used by delay in handleAuthenticationError before the keyguard check.
         */
        private const val DELAY_AFTER_KEYGUARD = 200L
    }
}
