/*
 * Shows an authorisation request carried by a decrypted push and lets the user approve or decline
 * it. onCreate reads the push from the intent, passes it with the confirmable manager to the view
 * model, subscribes to the view model's screen and status streams, then shows the loading state
 * and calls loadData. Each screen emission builds a full-screen overlay from the low-code DTO, and
 * both sticky buttons route to handleStickyButtonAction. Approving first needs biometrics or the
 * app PIN, then requests the OTP with code. Declining requests the OTP directly, and any non-null
 * status closes the activity.
 */
package com.lornedor.foundation.confirmableoperations.authorisationrequest.ui

import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout
import androidx.biometric.BiometricPrompt
import androidx.core.content.ContextCompat
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.foundation.R
import com.lornedor.foundation.biometrics.utils.BiometricUtils
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.confirmableoperations.ConfirmableActionActivity
import com.lornedor.foundation.confirmableoperations.ConfirmableActionManager
import com.lornedor.foundation.confirmableoperations.ConfirmableExeption
import com.lornedor.foundation.confirmableoperations.authorisationrequest.viewmodel.AuthorisationRequestViewModel
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.AuthorizationRequestDataProvider
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.view.SBSOverlayGuardLayout
import org.koin.androidx.viewmodel.ext.android.viewModel
import java.util.concurrent.Executor

class AuthorisationRequestActivity : ConfirmableActionActivity<AuthorisationRequestViewModel>() {
    private lateinit var biometricPrompt: BiometricPrompt
    private lateinit var promptInfo: BiometricPrompt.PromptInfo
    /**
     * Null when the extra is missing or is not a DecryptedPush. In that case configure is skipped,
     * but loading still runs and the data provider receives null.
     */
    private var decryptedPush: DecryptedPush? = null
    private lateinit var executor: Executor
    private val viewModel: AuthorisationRequestViewModel by viewModel()
    override fun getViewModelClass() = AuthorisationRequestViewModel::class.java
    override fun createConfirmableManager(): ConfirmableActionManager {
        return ConfirmableActionManager(viewModel, this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // With back press disabled and the overlay made non-cancelable below, the close icon and a
        // status emission are the only exits this class sets up.
        disableBackPress()
        decryptedPush = intent.getSerializableExtra("DECRYPTED_PUSH") as? DecryptedPush
        decryptedPush?.let {
            viewModel.configure(confirmableManager, it)
        }

        observeViewModel()
        loadAuthorisationRequest()
    }

    private fun observeViewModel() {
        viewModel.screen.observe(this) { screenViewDTO ->
            refreshUI(screenViewDTO)
        }
        // Any non-null status finishes the activity, whatever its value, so approve and decline
        // end the same way.
        viewModel.status.observe(this) { status ->
            status?.let {
                finish()
            }
        }
    }

    private fun loadAuthorisationRequest() {
        setLoadingVisible(true)
        viewModel.loadData()
    }

    /**
     * Runs on every approve tap, so each attempt gets a fresh prompt and callback. Callbacks
     * arrive on the main executor, so the view model is called on the main thread.
     */
    private fun initBiometricPrompt() {
        executor = ContextCompat.getMainExecutor(this)
        val callback =
            object : BiometricPrompt.AuthenticationCallback() {
                override fun onAuthenticationError(
                    errorCode: Int,
                    errString: CharSequence,
                ) {
                    super.onAuthenticationError(errorCode, errString)
                    handleAuthenticationError(errorCode, errString)
                }

                override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                    super.onAuthenticationSucceeded(result)
                    // Makes the same request as proceedWithConfirmation, so biometric success and
                    // that confirmation path converge.
                    viewModel.requestPushOtpWithCode(this@AuthorisationRequestActivity)
                }
            }
        biometricPrompt =
            BiometricPrompt(this, executor, callback)
        promptInfo =
            BiometricUtils.buildPromptInfo()
    }

    private fun handleStickyButtonAction(actionUrl: String) {
        // Only the two action strings in the companion object are acted on, and any other URL is
        // ignored. If biometrics are not ready and no app PIN exists, an approve tap does nothing.
        if (actionUrl == APPROVE_AUTHORISATION) {
            if (viewModel.isBiometricReady()) {
                initBiometricPrompt()
                biometricPrompt.authenticate(promptInfo)
            } else if (viewModel.hasAppPin()) {
                launchUnlockAppPin(getUnlockLauncher())
            }
        } else if (actionUrl == DECLINE_AUTHORISATION) {
            viewModel.requestPushOtp(this)
        }
    }

    /**
     * Runs once per screen emission, and each call creates and shows a new overlay under the same
     * class-name tag.
     */
    private fun refreshUI(screenViewDTO: SBSScreenViewDTO) {
        val authorizationRequestDataProvider =
            AuthorizationRequestDataProvider(
                topButtonAction = ::handleStickyButtonAction,
                bottomButtonAction = ::handleStickyButtonAction,
                decryptedPush = decryptedPush,
            )
        val adapterLoad =
            SBSFoundationViewModelFactory(
                this,
                authorizationRequestDataProvider,
                LowCodeController.PACKAGE.FOUNDATION,
            )

        val sbsFullScreenOverlay =
            SBSFullScreenOverlay.create(SBSOverlayGuardLayout(this)) {
                IconUtils.getIconPath(this, "close")?.let { iconPath ->
                    it.setNavigationIcon(iconPath)
                }
                // A missing header or title falls back to an empty key before localisation.
                val localizedTitle =
                    LocalizationUtils.getLocalizedString(
                        LowCodeController.PACKAGE.FOUNDATION,
                        screenViewDTO.header?.title?.text ?: "",
                    )
                it.setTitle(localizedTitle)
                it.setTitleContentDescription(localizedTitle)
                it.setNavIconContentDescription(getString(R.string.close_content_description))

                // Content
                val contentViews =
                    adapterLoad.createViews(
                        screenViewDTO.contents,
                    )
                for (item in contentViews) {
                    val layoutParams =
                        LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                        )
                    // Horizontal margins are always replaced by the horizontal_margin dimension.
                    // Top and bottom margins are kept from the view's own MarginLayoutParams, or
                    // become 0 when it has none.
                    layoutParams.setMargins(
                        resources.getDimension(R.dimen.horizontal_margin).toInt(),
                        (item.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                        resources.getDimension(R.dimen.horizontal_margin).toInt(),
                        (item.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
                    )
                    it.addMainView(item, layoutParams)
                }

                // Bottom view(buttons)
                screenViewDTO.bottomElements?.let { bottomElements ->
                    val bottomViews =
                        adapterLoad.createViews(
                            bottomElements,
                        )
                    for (item in bottomViews) {
                        // Bottom padding is reset to zero before each bottom view is added, so it
                        // ends at zero whenever at least one bottom view exists.
                        it.setBottomPadding(0, 0)
                        it.addBottomView(item)
                    }
                }
                it.setNavigationClickListener { finish() }
                // Outside taps cannot dismiss the overlay, and the close icon finishes the whole
                // activity instead.
                it.setCancelable(false)
            }

        // The loading state set in loadAuthorisationRequest is cleared only here, once a screen
        // has arrived and been built.
        setLoadingVisible(false)

        sbsFullScreenOverlay.show(
            supportFragmentManager,
            AuthorisationRequestActivity::class.java.simpleName,
        )
    }

    companion object {
        private const val APPROVE_AUTHORISATION = "approve_authorisation"
        private const val DECLINE_AUTHORISATION = "decline_authorisation"
    }

    /**
     * These confirmable callbacks are empty here, so this class only closes through the status
     * observer or the close icon.
     */
    override fun showResponse(confirmableResponse: ConfirmableResponse) = Unit

    /**
     * Makes the same request as a successful biometric prompt.
     */
    override fun proceedWithConfirmation() {
        viewModel.requestPushOtpWithCode(this)
    }

    override fun onConfirmableException(confirmableResponse: ConfirmableExeption?) = Unit

    override fun onConfirmableSuccess(confirmableResponse: ConfirmableResponse?) = Unit
}
