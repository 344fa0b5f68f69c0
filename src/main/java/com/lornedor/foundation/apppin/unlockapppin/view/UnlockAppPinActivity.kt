package com.lornedor.foundation.apppin.unlockapppin.view

import android.app.Activity
import android.os.Bundle
import android.view.ViewGroup
import android.widget.LinearLayout

import com.lornedor.components.dpToPx
import com.lornedor.foundation.R
import com.lornedor.foundation.apppin.data.UnlockAppPinDataProvider
import com.lornedor.foundation.apppin.unlockapppin.viewmodel.UnlockAppPinViewModel
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.entity.LogOutAttributes
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSHeaderElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.DesignElementType
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.header.HeaderModel

import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Activity for unlocking App PIN.
 * This activity allows users to unlock the application by entering their App PIN.
 * It observes the screen data from [UnlockAppPinViewModel] and displays it using the [MainActivity] layout.
 * It also handles validation of the entered PIN and navigation to success or error screens.
 */
class UnlockAppPinActivity : MainActivity() {
    companion object {
        /**
         * Key for sensitive action in the intent.
         * It is used to determine if the PIN unlock is for a sensitive action.
         */
        const val SENSITIVE_ACTION_KEY = "is_from_sensitive_action"
    }

    /**
     * Overridden function to set bottom layout padding.
     * The left and right paddings are ignored; only the bottom and top paddings are forwarded.
     */
    override fun setBottomLayoutPadding(
        _leftPadding: Int?,
        _rightPadding: Int?,
        _bottomPadding: Int?,
        _topPadding: Int?,
    ) {
        super.setBottomLayoutPadding(null, null, _bottomPadding, _topPadding)
    }

    /**
     * 160 dp converted to pixels for the current screen density. It pushes the PIN input down the
     * screen.
     */
    private fun getTopMarginPx() = 160.dpToPx(this)

    /**
     * ViewModel for managing the state and data of the unlock app pin view.
     * This ViewModel is responsible for loading the screen data and handling validation of the entered PIN.
     * It uses a lazy Koin delegate to ensure that the ViewModel is created only when needed.
     *
     * @see UnlockAppPinViewModel for more details on the ViewModel implementation.
     */
    private val viewModel: UnlockAppPinViewModel by viewModel()

    /**
     * Data provider for the unlock app pin screen.
     * It is initialized when the screen is shown and provides data for the unlock app pin view.
     */
    private var provider: UnlockAppPinDataProvider? = null

    /**
     * Whether the PIN unlock was requested for a sensitive action rather than a regular app unlock.
     */
    private var isFromSensitiveAction = false

    /**
     * Shows the header for the unlock app pin screen using [HeaderModel].
     * It initializes the [HeaderModel] with the header element DTO and renders it in the header container,
     * then sets up the header.
     *
     * @param headerDTO The DTO containing the header element data.
     */
    private fun showHeader(headerDTO: SBSHeaderElementDTO?) {
        // Without a header container, nothing is rendered and setupHeader is skipped.
        header?.let {
            HeaderModel(
                LowCodeController.PACKAGE.FOUNDATION,
                it,
                this@UnlockAppPinActivity,
                headerDTO,
            ).render()
            setupHeader()
        }
    }

    /**
     * Observer for the current screen.
     * Shows the screen when data becomes available and handles header visibility.
     */
    private fun observeScreen() {
        viewModel.screenData.observe(this) {
            // Null emissions are ignored. Each non-null one rebuilds both the header and the
            // content.
            it?.let { screen ->
                // show header
                showHeader(screen.header)

                // show screen
                showScreen(screen)
            }
        }
    }

    /**
     * Shows the unlock app pin screen using a LinearLayout to display the PIN input field and other UI elements
     */
    private fun showScreen(screenDTO: SBSScreenViewDTO) {
        // A new provider is created on every screen emission. Its callbacks are bound to this
        // activity.
        val dataProvider = UnlockAppPinDataProvider(
            matchAppPin = ::validateAppPin,
            onForgotPinClicked = ::onForgotPinClicked,
        )
        val viewFactory = SBSFoundationViewModelFactory(this, dataProvider, LowCodeController.PACKAGE.FOUNDATION)
        val contents = screenDTO.contents
        val views = viewFactory.createViews(contents)
        // Without a blur container, no views are added. Loading is still hidden and the provider
        // is still stored.
        blurContainer?.let { container ->
            container.removeAllViews()
            // zip stops at the shorter list, so any content without a view, or view without
            // content, is dropped.
            contents.zip(views)
                .forEach { (content, view) ->
                    val params = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                    )
                    // Only the PIN input gets the extra top margin. Other elements keep no top
                    // margin.
                    if (content.type == DesignElementType.APP_PIN_INPUT.typeName) {
                        params.topMargin = getTopMarginPx()
                    }
                    view.layoutParams = params
                    container.addView(view)
                }
        }
        setLoadingVisible(false)
        runWhenNotSensitive { viewModel.trackLoginStep1() }
        // Until this assignment, a failed attempt cannot show a field error.
        provider = dataProvider
    }

    /**
     * Loads the appropriate screen based on whether it's a sensitive action or regular PIN unlock.
     *
     * @param isFromSensitiveAction Whether this is a sensitive action PIN unlock
     */
    private fun loadScreen(isFromSensitiveAction: Boolean) {
        // Pairs a raw layout resource with its screen name. Sensitive actions use their own
        // screen.
        val screenData = if (isFromSensitiveAction) {
            R.raw.sensitive_action_app_pin to "sensitive_action_app_pin"
        } else {
            R.raw.unlock_app_pin to "unlock_app_pin"
        }
        viewModel.loadData(screenData)

        // Tracking is skipped for sensitive actions, here and at every other runWhenNotSensitive
        // call.
        runWhenNotSensitive { trackEvent("unlock_app_pin") }
    }

    /**
     * Executes the provided action only if the PIN unlock is not for a sensitive action.
     *
     * This is used for tracking calls.
     *
     * @param logAction The action to be executed if not sensitive.
     */
    private fun runWhenNotSensitive(logAction: () -> Unit) {
        if (!isFromSensitiveAction) logAction()
    }

    /**
     * Shows an error when maximum unlock attempts are reached
     */
    private fun showMaxAttemptsError() {
        // The session is logged out before the error screen is shown.
        baseViewModel.logout(this@UnlockAppPinActivity)
        showError(
            SBSErrorActivity.SBSErrorModel(
                sbsErrorScreen = R.raw.error_max_unlock_attempts to "error_max_unlock_attempts",
            ),
        )
    }

    private fun onForgotPinClicked() {
        initLogout(LogOutAttributes(R.raw.forgot_app_pin to "forgot_app_pin", true))
    }

    /**
     * Validates the entered app pin against the stored pin
     */
    private fun validateAppPin(
        appPin: String,
        appPinAttribute: String?,
        retryMaxAttempts: Int?,
    ) {
        if (viewModel.isJsonAttributeMatching(appPin, appPinAttribute)) {
            runWhenNotSensitive { viewModel.trackLoginSuccess() }

            // Unlock success is reported only for a regular unlock. A sensitive action only
            // returns RESULT_OK to its caller.
            if (!isFromSensitiveAction) baseViewModel.onUnlockSuccess()

            setResult(Activity.RESULT_OK)
            finish()
        } else {
            // With no configured maximum, a wrong PIN has no effect: no counting, no error and no
            // lockout.
            retryMaxAttempts?.let {
                // The failure count is kept in viewModel.state, not in the activity.
                viewModel.state += 1

                // Example: with a maximum of 3, the first failure leaves 2 attempts. The third
                // failure leaves 0 and triggers the lockout.
                val remainingAttempts = it - viewModel.state
                if (remainingAttempts <= 0) {
                    showMaxAttemptsError()
                    return
                }

                provider?.let { provider ->
                    provider.pinAttribute?.let {
                        val error = LocalizationUtils.getLocalizedString(
                            LowCodeController.PACKAGE.FOUNDATION,
                            "incorrect_pin",
                            remainingAttempts.toString(),
                        )
                        provider.showFieldError(it, error)

                        runWhenNotSensitive { viewModel.trackLoginFailed() }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeScreen()
        // The loading indicator stays visible until showScreen hides it.
        setLoadingVisible(true)
        // Must be read before loadScreen, which checks it through runWhenNotSensitive. When the
        // extra is absent, this is a regular unlock.
        isFromSensitiveAction = intent.getBooleanExtra(SENSITIVE_ACTION_KEY, false)
        loadScreen(isFromSensitiveAction)
    }
}
