/*
 * Shows a server-driven screen offering to trust this device, then routes the user onward.
 * onCreate attaches observers, loads the screen content and calls enableTrustedDevice. The
 * "trust_device" button starts push OTP setup, and its result leads to either a
 * pending-authorisation screen (PUSHOTP) or SMS verification (SMS_OTP), with an optional app PIN
 * unlock before SMS. Each launched activity reports back through its own result launcher.
 * pendingDeviceId and SBSFoundation.sessionIdentifier carry the device and confirmable action ids
 * from OTP setup to those later callbacks. Skipping, cancelling and max-devices errors all end in
 * navigateToKyc.
 */
package com.lornedor.foundation.trusteddevice.ui

import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.confirmableoperations.ConfirmableMethod
import com.lornedor.foundation.data.network.entity.Resource
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.entities.EnableConfirmableResponse
import com.lornedor.foundation.data.network.entity.error.SBSFoundationException
import com.lornedor.foundation.data.network.entity.error.hasMaxDevicesUserFeedback
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.smsverification.ui.SMSVerificationActivity
import com.lornedor.foundation.smsverification.viewmodel.SMSVerificationViewModel
import com.lornedor.foundation.trusteddevice.controller.SetUpTrustedDeviceDataProvider
import com.lornedor.foundation.trusteddevice.viewmodel.SetUpTrustedDeviceViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class SetUpTrustedDeviceActivity : MainActivity() {

    private val trustedDeviceViewModel: SetUpTrustedDeviceViewModel by viewModel()
    private val smsViewModel: SMSVerificationViewModel by viewModel()
    /**
     * Set only when OTP setup returns a non-null response. It is read later by the authorisation
     * and PIN unlock callbacks, which run after other activities return.
     */
    private var pendingDeviceId: String? = null

    /**
     * Registered as a property initializer because the Activity Result API requires registration
     * before the activity reaches STARTED.
     */
    private val pinUnlockLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onUnlockAppPinResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are attached first so that screen emissions caused by loadScreenContent reach
        // refreshUI.
        initObserver()
        hideAppBar()
        fetchSetupData()

        trustedDeviceViewModel.enableTrustedDevice()

        disableBackPress()
    }

    private fun initObserver() {
        // Each emission rebuilds the whole content area and hides the loading indicator that
        // fetchSetupData showed.
        trustedDeviceViewModel.screen.observe(this) {
            refreshUI(it)
        }

        // Whatever connectionReadyData emits, the only reaction is navigation to KYC;
        // checkConnection in onAuthorisationResult leads here.
        smsViewModel.connectionReadyData.observe(this) {
            navigateToKyc()
        }
    }

    private fun fetchSetupData() {
        setLoadingVisible(true)
        trustedDeviceViewModel.loadScreenContent()
    }

    private fun refreshUI(screen: SBSScreenViewDTO) {
        // Both buttons share one handler, which tells them apart by the component id it receives.
        val dataProvider = SetUpTrustedDeviceDataProvider(
            topButtonAction = { handleTrustDeviceAction(it) },
            bottomButtonAction = { handleTrustDeviceAction(it) }
        )

        val context: MainActivity = this
        val factory = SBSFoundationViewModelFactory(context, dataProvider, PACKAGE.FOUNDATION)

        val contentComponents = screen.contents
        // The content area is cleared before adding views, so a second emission replaces the first
        // rather than appending to it.
        blurContainer?.removeAllViews()
        contentComponents?.let {
            factory.createViews(it).forEach { view ->
                addToContent(view)
            }
        }

        val bottomComponents = screen.bottomElements
        // When bottomElements is null, the bottom views from an earlier emission are left in
        // place.
        if (bottomComponents != null) {
            bottomLayout?.removeAllViews()
            // Zeroes the horizontal padding and keeps the current vertical padding.
            bottomLayout?.let { it.setPaddingRelative(0, it.paddingTop, 0, it.paddingBottom) }
            bottomComponents.let {
                factory.createViews(it).forEach { view ->
                    addBottomView(view)
                }
            }
        }

        setLoadingVisible(false)
    }

    private fun handleTrustDeviceAction(componentId: String) {
        // Any other component id is ignored, and the loading state stays as it was.
        when (componentId) {
            "trust_device" -> {
                setLoadingVisible(true)
                trustedDeviceViewModel.startPushOtpSetup(
                    activity = this,
                    onSuccess = { result -> onOTPSetupSuccess(result) },
                    onError = { throwable, error -> onError(throwable, error) }
                )
            }
            "skip_trust_device" -> {
                navigateToKyc()
            }
        }
    }

    /**
     * first is the device id and second is the nullable enable response. A null response shows the
     * default error model.
     */
    private fun onOTPSetupSuccess(result: Pair<String, EnableConfirmableResponse?>) {
        setLoadingVisible(false)

        val deviceId = result.first

        val response = result.second

        response?.let {
            pendingDeviceId = deviceId
            val method = response.data?.attributes?.steps?.pendingMethod

            // Any method other than PUSHOTP and SMS_OTP does nothing, so the user stays on this
            // screen with loading already hidden.
            when (method) {
                ConfirmableMethod.PUSHOTP -> startPendingAuthorisation(it.data!!.id)
                ConfirmableMethod.SMS_OTP -> {
                    // Stored globally so that onUnlockAppPinResult can still reach the confirmable
                    // action id after the PIN screen returns.
                    SBSFoundation.sessionIdentifier = it.data!!.id

                    // Only an explicit true enables the PIN step; a missing config or flag goes
                    // straight to SMS verification.
                    val isAppPinEnabled = SBSFoundation.lowCodeConfig?.foundationConfig?.appPinForNonTrustedDevice == true

                    when (isAppPinEnabled) {
                        true -> launchPinUnlock(pinUnlockLauncher)
                        false -> startSmsVerification(deviceId, it.data!!.id)
                    }
                }
                else -> {}
            }
        } ?: run {
            showError(SBSErrorActivity.SBSErrorModel())
        }
    }

    private fun startPendingAuthorisation(confirmableActionId: String) {
        // If routing returns no intent for "pending_authorisation", nothing is launched.
        val intent = FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(this, "pending_authorisation")
        intent?.let {
            it.putExtra("confirmable_action_id", confirmableActionId)
            it.putExtra("is_source_trusted_device", true)
            authorisationLauncher.launch(it)
        }
    }

    private val authorisationLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onAuthorisationResult(result) }

    private fun onAuthorisationResult(result: ActivityResult) {
        // Read before the result code is checked, so it may be null on cancellation.
        val response = result.data?.getSerializableExtra("authentication_result") as? ConfirmableResponse

        if (result.resultCode == RESULT_OK) {
            val state = response?.data?.attributes?.state
            // Both constants are lowercased, so only "completed" or "exempted" validate; a state
            // of "COMPLETED" goes to KYC through the else branch.
            val isValidated = state == "COMPLETED".lowercase() ||
                    state == "EXEMPTED".lowercase()

            if (isValidated) {
                pendingDeviceId?.let {
                    // navigateTo runs only when a device id is pending, but checkConnection runs
                    // in either case.
                    smsViewModel.navigateTo(it)
                }
                smsViewModel.checkConnection(this)
            } else {
                navigateToKyc()
            }
        } else if (result.resultCode == RESULT_CANCELED) {
            navigateToKyc()
        }
    }

    private fun startSmsVerification(deviceId: String, confirmableActionId: String) {
        val intent = Intent(this, SMSVerificationActivity::class.java).apply {
            putExtra("device_id", deviceId)
            putExtra("confirmable_action_id", confirmableActionId)
            putExtra("is_source_set_up_trusted_ui", true)
            putExtra("isUserComingAfterOnboarding", this@SetUpTrustedDeviceActivity.intent.getBooleanExtra("isUserComingAfterOnboarding", false))
        }

        smsLauncher.launch(intent)
    }

    private val smsLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result -> onSmsVerificationResult(result) }

    private fun onSmsVerificationResult(result: ActivityResult) {
        // Only cancellation is handled here; a RESULT_OK return from SMS verification triggers
        // nothing in this activity.
        if (result.resultCode == RESULT_CANCELED) {
            setLoadingVisible(true)
            navigateToKyc()
        }
    }

    private fun onError(status: Resource.STATUS, throwable: SBSFoundationException?) {
        // The max-devices check runs first and may navigate away, then the generic handleError
        // runs regardless.
        setLoadingVisible(false)
        handleFoundationError(throwable)
        handleError(throwable, PACKAGE.FOUNDATION, status)
    }

    private fun handleFoundationError(throwable: SBSFoundationException?) {
        val isMaxDevicesReached = throwable?.errorResponse?.hasMaxDevicesUserFeedback() == true
        val forceTrustDevice = SBSFoundation.lowCodeConfig?.foundationConfig?.forceTrustDevice

        // With max devices reached and forceTrustDevice null, neither branch runs and only
        // handleError applies.
        if (isMaxDevicesReached && forceTrustDevice == true) {
            ApplicationConfiguration.getInstance().navigationActionDestination.navigateToMaxDevicesReached(this)
        } else if (isMaxDevicesReached && forceTrustDevice == false) {
            navigateToKyc()
        }
    }

    private fun onUnlockAppPinResult(result: ActivityResult) {
        // Needs RESULT_OK and both stored ids to be non-empty; otherwise the user stays here after
        // the PIN screen.
        if (result.resultCode == RESULT_OK &&
            !SBSFoundation.sessionIdentifier.isNullOrEmpty() &&
            !pendingDeviceId.isNullOrEmpty()) {
            startSmsVerification(pendingDeviceId ?: "", SBSFoundation.sessionIdentifier ?: "")
        }
    }

    private fun launchPinUnlock(launcher: ActivityResultLauncher<Intent>) {
        // The extra marks the unlock as part of a sensitive action. If no intent resolves, nothing
        // is launched.
        val intent = FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(this, "unlock_app_pin")?.apply {
            putExtra("is_from_sensitive_action", true)
        }
        intent?.let { launcher.launch(it) }
    }

    private fun navigateToKyc() {
        val config = SBSFoundation.lowCodeConfig?.foundationConfig
        val forceTrustDevice = config?.forceTrustDevice

        // With forceTrustDevice true and no stored credentials, KYC is blocked. The user stays on
        // this screen with loading hidden, even after a skip or a cancellation.
        if(forceTrustDevice == true && !SBSFoundation.hasStoredCredentials()) {
            setLoadingVisible(false)
            return
        }

        // Forwards the onboarding flag this activity received, defaulting to false when it is
        // absent.
        NavigationUtility.navigateTo(this, NavigationUtility.Screen.KYC, this@SetUpTrustedDeviceActivity.intent.getBooleanExtra("isUserComingAfterOnboarding", false))
    }
}
