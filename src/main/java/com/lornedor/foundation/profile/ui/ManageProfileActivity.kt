/*
 * Shows a profile-management screen built from a server-supplied screen description and requires
 * biometric or app-PIN authentication before any listed profile change runs. Tapping a row records
 * the requested ACTION in pendingAction and starts authentication. On success, the view model
 * executes that action, and the returned link opens in a custom tab with analytics query
 * parameters added. While the tab is open, session checking is switched off. When the activity
 * receives a "host" extra, it shows the matching success message and switches session checking
 * back on. pendingAction is the state shared between the row taps and both authentication paths.
 */
package com.lornedor.foundation.profile.ui

import com.lornedor.foundation.data.network.entity.auth.ExecuteRequiredActionResponse
import android.content.Intent
import android.os.Bundle
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.biometrics.utils.BiometricUtils
import com.lornedor.foundation.common.base.LogoutHelper
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.auth.ACTION
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.observeWithCallbacks
import com.lornedor.foundation.landingpage.utils.SBSHosts
import com.lornedor.foundation.landingpage.view.CustomTabHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.controller.ManageProfileDataProvider
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.profile.viewmodel.ManageProfileViewModel
import com.lornedor.foundation.uicomponents.view.extensions.isKeyguardLocked
import java.net.URI
import java.net.URISyntaxException
import java.net.URLEncoder
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.koin.androidx.viewmodel.ext.android.viewModel

class ManageProfileActivity : MainActivity() {

    private val viewModel: ManageProfileViewModel by viewModel<ManageProfileViewModel>()
    private var customTabHelper: CustomTabHelper? = null
    /**
     * Only requireAuthentication sets this, and it is not reset after use, so it keeps the last
     * requested action for every later successful authentication.
     */
    private var pendingAction: ACTION? = null
    /**
     * Initialised only in setupBiometricPrompt, which requireAuthentication calls right before
     * authenticate, so it is never read unset.
     */
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo

    /**
     * Registered in a property initialiser so the launcher exists before the activity starts, as
     * the Activity Result API requires.
     */
    private val unlockLauncher: ActivityResultLauncher<Intent> =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            onUnlockResult(result)
        }

    /**
     * Only RESULT_OK runs the pending action; a cancelled or failed PIN unlock leaves it
     * unexecuted.
     */
    private fun onUnlockResult(result: ActivityResult) =
        if (result.resultCode == RESULT_OK) performPendingAction() else Unit


    private fun openCustomTab(url: String?) {
        SBSLogger.debug("ManageProfileActivity", "URL $url")
        // A null link does nothing, leaving session checking and the loading state as they were.
        url?.let { url ->
            viewModel.setSessionDisabled(true)
            customTabHelper = CustomTabHelper(this)
            // Runs in a coroutine because appendQueryParameters suspends until analytics are
            // ready.
            lifecycleScope.launch {
                customTabHelper?.launchCustomTab(appendQueryParameters(url)) {
                    setLoadingVisible(it)
                }
            }
        }
    }


    private fun requireAuthentication(action: ACTION) {
        pendingAction = action
        // Users with biometrics enabled get the biometric prompt; all others go straight to the
        // app PIN screen.
        if (viewModel.isBiometricEnabled()) {
            // A new prompt and callback are built on each request.
            setupBiometricPrompt()
            biometricPrompt.authenticate(promptInfo)
        } else {
            launchUnlockAppPin(unlockLauncher)
        }
    }

    private fun setupBiometricPrompt() {
        biometricPrompt = BiometricPrompt(
            this, ContextCompat.getMainExecutor(this),
            object : BiometricPrompt.AuthenticationCallback() {

                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence
                ) {
                    super.onAuthenticationError(errorCode, errString)
                    handleAuthenticationError(errorCode, errString)
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    performPendingAction()
                    SBSLogger.debug("ManageProfileActivity", "Biometric authentication successfully")
                }
            }
        )
        promptInfo = BiometricUtils.buildPromptInfo(isFallbackSupported = false)
    }

    private fun handleAuthenticationError(errorCode: Int, errString: CharSequence) {
        when (errorCode) {
            // On lockout the code falls back to the app PIN when one exists and otherwise performs
            // a soft logout; error codes not listed here are ignored.
            BiometricPrompt.ERROR_LOCKOUT, BiometricPrompt.ERROR_LOCKOUT_PERMANENT -> {
                if (viewModel.hasAppPin()) launchUnlockAppPin(unlockLauncher)
                else LogoutHelper.performLogout(this, false)
            }

            // Waits 200 ms before reading the keyguard state; the user is logged out only if the
            // device is then locked.
            BiometricPrompt.ERROR_USER_CANCELED -> lifecycleScope.launch {
                delay(200)
                if (this@ManageProfileActivity.isKeyguardLocked()) {
                    LogoutHelper.performLogout(
                        this@ManageProfileActivity,
                        isHardLogout = false
                    )
                }
            }
        }
    }

    /**
     * Returns null and does nothing when no action has been requested.
     */
    private fun performPendingAction() =
        pendingAction?.let { viewModel.executeRequiredAction(this, it) }

    private suspend fun appendQueryParameters(url: String,ioDispatcher:CoroutineDispatcher=Dispatchers.IO): String {
        val analyticsMap = SBSFoundation.analyticsManager.awaitReady() ?: return url
        try {
            val parsedUri = URI(url)
            val newQuery = StringBuilder().apply {
                // Any existing query comes first, with a trailing "&" so the new pairs join onto
                // it.
                parsedUri.query?.let { append("${it}&") }
                // Each value is URL-encoded as UTF-8 on the given dispatcher; the final "&" is
                // removed by dropLast.
                analyticsMap.forEach { (key, value) ->
                    append(key).append("=")
                        .append(withContext(ioDispatcher){  URLEncoder.encode(value, "UTF-8")})
                        .append("&")                }
            }.toString().dropLast(1)
            return URI(
                parsedUri.scheme, parsedUri.authority, parsedUri.path, newQuery, parsedUri.fragment
            ).toString()
        } catch (e: URISyntaxException) {
            // A URL that cannot be parsed opens as given, without analytics parameters.
            SBSLogger.logException("ManageProfileActivity", "Uri Syntax Exception", e)
            return url
        }
    }

    /**
     * Reads the "host" extra set by the returning deep link. An unknown or missing host shows no
     * message, but the session check is still switched back on.
     */
    private fun handleHostIntent() {
        SBSLogger.debug(
            "ManageProfileActivity",
            "Host ${intent?.getStringExtra("host")}"
        )

        val hostName = getIntent()?.getStringExtra("host")
        // Each matched host records its own success event before showing its message.
        when (hostName) {
            SBSHosts.CHANGE_MOBILE_NUMBER_DONE.hostName -> {
                viewModel.trackUpdateMobileSuccess()
                showMessage(PACKAGE.FOUNDATION, "mobile_number_updated")
            }

            SBSHosts.CHANGE_PASSWORD_DONE.hostName -> {
                viewModel.trackChangePasswordSuccess()
                showMessage(PACKAGE.FOUNDATION, "password_changed")
            }

            SBSHosts.CHANGE_SECURITY_QUESTIONS_DONE.hostName -> {
                viewModel.trackUpdateSecurityQuestionsSuccess()
                showMessage(PACKAGE.FOUNDATION, "security_questions_updated")
            }
        }
        viewModel.setSessionDisabled(false)
    }


    private fun setupObservers() {

        // Null screen values are skipped, so the previous layout stays.
        viewModel.screenContent.observe(this) { screen ->
            screen?.let { renderScreen(it) }
        }
        viewModel.actionResult.observeWithCallbacks(this,
            onLoaded = {
                openCustomTab((it as? ExecuteRequiredActionResponse)?.link)
            },
            onLoading = { setLoadingVisible(true) },
            onFinishLoading = { setLoadingVisible(false) },
            onGenericError = { showError(SBSErrorActivity.SBSErrorModel()) },
            onOfflineError = { getErrorHandler(PACKAGE.FOUNDATION)(it ?: Throwable()) }
        )
    }

    /**
     * The row's subtitle acts as the action key and the index is ignored; an unmatched subtitle
     * does nothing. Each tap records a click event before authentication starts.
     */
    private val rowTapListener: (RowDetail, Int) -> Unit
        get() = { rowDetail, _ ->

            SBSLogger.debug("ManageProfileActivity", "action ${rowDetail.subtitle}")

            when (rowDetail.subtitle) {
                "update_mobile_number" -> {
                    viewModel.trackUpdateMobileClick()
                    requireAuthentication(ACTION.CHANGE_MOBILE)
                }

                "update_email_address" -> {
                    viewModel.trackUpdateEmailClick()
                    requireAuthentication(ACTION.CHANGE_EMAIL)
                }

                "password_change" -> {
                    viewModel.trackChangePasswordClick()
                    requireAuthentication(ACTION.CHANGE_PASSWORD)
                }

                "update_security_questions" -> {
                    viewModel.trackUpdateSecurityQuestionsClick()
                    requireAuthentication(ACTION.CHANGE_SECURITY_QUESTIONS)
                }

            }
        }

    /**
     * Rebuilds the whole content area on each emission, with a spacer before every view and after
     * each one. For example, two content items give space, view, space, view, space.
     */
    private fun renderScreen(screenDTO: SBSScreenViewDTO) {

        val dataProvider = ManageProfileDataProvider(rowTapListener = rowTapListener)

        val factory = SBSFoundationViewModelFactory(
            this,
            dataProvider,
            PACKAGE.FOUNDATION
        )

        // Header styling is applied only when the activity has a header view.
        header?.let {
            val header = HeaderModel(PACKAGE.FOUNDATION, it, this, screenDTO.header)
            header.applyToHeader()
            setupHeader()
        }
        val contentList = screenDTO.contents
        // Clears the old views so that repeated emissions do not stack copies.
        blurContainer?.removeAllViews()
        addViewWithMargins(createSpace())
        factory.createViews(contentList).forEach { view ->
            addViewWithMargins(view)
            addViewWithMargins(createSpace())
        }

        setLoadingVisible(false)
    }

    /**
     * If routing finds no intent for "unlock_app_pin", nothing is launched and the pending action
     * stays unexecuted.
     */
    private fun launchUnlockAppPin(launcher: ActivityResultLauncher<Intent>) =
        FoundationRoutingActionIntent(PACKAGE.FOUNDATION).getIntent(this, "unlock_app_pin")
            ?.let { intent ->
                intent.putExtra("is_from_sensitive_action", true)
                launcher.launch(intent)
            } ?: Unit

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setupObservers()
        viewModel.loadScreenContent()

        // Also runs on first launch, so a fresh start switches session checking back on and shows
        // any host message.
        handleHostIntent()

    }

    companion object {}

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // handleHostIntent reads getIntent, which keeps the first intent unless replaced.
        setIntent(intent)
        handleHostIntent()
    }

    override fun onPause() {
        super.onPause()
        // Unbinds only when bound, so repeated pauses do not unbind twice.
        customTabHelper?.let { if (it.bound) it.unbind() }
    }

    override fun onResume() {
        super.onResume()
        // Recorded on every resume, including each return from the custom tab.
        trackEvent("manage_profile")
    }

}
