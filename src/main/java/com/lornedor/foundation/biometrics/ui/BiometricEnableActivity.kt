/*
 * Offers to turn on biometric login through a server-described screen, and every path out of it
 * leads to the notification screen. onCreate subscribes to the screen, shows loading, builds the
 * prompt and calls viewModel.enableBiometric. Both sticky buttons are routed to
 * handleBiometricAction. "enable_biometric" either runs the biometric prompt or, when nothing is
 * enrolled, opens system enrollment through enrollLauncher, whose result comes back in
 * onEnrollResult. A successful prompt and a successful enrollment both end the app session and
 * call disableBiometric before navigating on.
 */
package com.lornedor.foundation.biometrics.ui

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.lornedor.foundation.biometrics.utils.BiometricUtils
import com.lornedor.foundation.biometrics.viewmodel.BiometricEnableViewModel
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.StickyButtonDataProvider
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.Executor

class BiometricEnableActivity : MainActivity() {

    /**
     * These are set in setupBiometricPrompt during onCreate, before any rendered button can reach
     * handleBiometricAction and use them.
     */
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    // Registers a result launcher for handling the result from the Biometric Enrollment activity
    private val enrollLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        onEnrollResult(result)
    }

    private val viewModel: BiometricEnableViewModel by viewModel()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideAppBar()
        initObserver()
        showLoading()
        setupBiometricPrompt()
        // This is called on every onCreate, including when the activity is recreated.
        viewModel.enableBiometric()
    }

    /**
     * Handles the return from biometric enrollment.
     * The biometric status is checked again; if it is not available, the failure is logged.
     * Afterwards the user moves on to the notification screen.
     * @param result The result of the activity
     */
    private fun onEnrollResult(result: ActivityResult) {
        // The status is checked again because the user may leave system settings without
        // enrolling. Only a successful status reaches disableBiometric.
        if (viewModel.getBiometricStatus() == BiometricManager.BIOMETRIC_SUCCESS) {
            viewModel.disableBiometric()
        } else {
            SBSLogger.error("BiometricEnableActivity", "Failed to enroll Biometric/Device Credentials")
        }
        // These steps run whatever the enrollment outcome, so the user always leaves this screen
        // after returning from settings.
        viewModel.endAppSession()
        navigateToNotifications()
    }

    /**
     * Initializes the biometric prompt and its callback.
     */
    private fun setupBiometricPrompt() {
        // With the main executor the callback runs on the UI thread, so it can navigate directly.
        executor = ContextCompat.getMainExecutor(this)
        biometricPrompt = BiometricPrompt(this, executor,
            object : BiometricPrompt.AuthenticationCallback() {
                // Only success is overridden. After errors or failed attempts the user stays on
                // this screen.
                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    viewModel.endAppSession()
                    viewModel.disableBiometric()
                    navigateToNotifications()
                }
            }
        )
        promptInfo = BiometricUtils.buildPromptInfo(false)
    }

    private fun handleBiometricAction(actionName: String) {
        when (actionName) {
            "enable_biometric" -> {
                // Any other status, such as missing hardware, leaves the button with no effect.
                when (viewModel.getBiometricStatus()) {
                    BiometricManager.BIOMETRIC_SUCCESS -> biometricPrompt.authenticate(promptInfo)
                    BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                        // Settings.ACTION_BIOMETRIC_ENROLL exists only from API 30. On older
                        // devices with nothing enrolled, this button does nothing.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) launchBiometricEnroll()
                    }
                }
            }
            "skip_biometric" -> navigateToNotifications()
        }
    }

    private fun initObserver() {
        viewModel.screen.observe(this) { screenDTO -> refreshUI(screenDTO) }
    }

    private fun showLoading() {
        setLoadingVisible(true)
        viewModel.loadScreen()
    }

    private fun navigateToNotifications() {
        // The onboarding flag defaults to false when the launching intent does not carry the
        // extra.
        NavigationUtility.navigateToScreenWithDefaults(
            this,
            NavigationUtility.Screen.ENABLE_NOTIFICATION,
            intent.getBooleanExtra("isUserComingAfterOnboarding", false)
        )
    }

    /**
     * Override onBackPressed to not allow back navigation.
     */
    override fun onBackPressed() {
    }

    private fun refreshUI(screenDTO: SBSScreenViewDTO) {
        // Both sticky buttons share one handler, which dispatches on the action name.
        val dataProvider = StickyButtonDataProvider(::handleBiometricAction, ::handleBiometricAction)
        val viewFactory = SBSFoundationViewModelFactory(
            this, dataProvider,
            LowCodeController.PACKAGE.FOUNDATION
        )
        // Removing the old views lets a new screen emission replace the content instead of
        // stacking on it.
        blurContainer?.removeAllViews()
        viewFactory.createViews(screenDTO.contents).forEach { view ->
            addMainView(view)
        }
        screenDTO.bottomElements?.let {
            bottomLayout?.removeAllViews()
            // Start and end padding are set to zero, while the current top and bottom padding are
            // kept.
            bottomLayout?.setPaddingRelative(0, bottomLayout?.paddingTop ?: 0, 0, bottomLayout?.paddingBottom ?: 0)
            viewFactory.createViews(it).forEach { view ->
                addBottomView(view)
            }
        }
        // This hides the indicator that showLoading turned on.
        setLoadingVisible(false)
    }

    private fun launchBiometricEnroll() {
        val intent = Intent(Settings.ACTION_BIOMETRIC_ENROLL)
        // Enrollment is limited to strong-class biometrics.
        intent.putExtra(Settings.EXTRA_BIOMETRIC_AUTHENTICATORS_ALLOWED, BiometricManager.Authenticators.BIOMETRIC_STRONG)
        enrollLauncher.launch(intent)
    }
}
