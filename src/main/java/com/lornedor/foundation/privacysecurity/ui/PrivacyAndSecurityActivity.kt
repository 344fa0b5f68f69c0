/*
 * Builds a privacy and security settings screen from a screen description that the injected view
 * model supplies, and handles row taps and switch changes on it. onCreate subscribes to the view
 * model's live data and prepares a biometric prompt. onResume asks the view model to load, and
 * each screenContent emission rebuilds the content views from scratch through a factory fed by a
 * data provider. Row taps are routed by the row's subtitle to other screens, a hard logout or an
 * external browser. Switch changes go to the view model, and turning biometrics on first needs a
 * successful biometric authentication; a flyout emission shows a bottom sheet whose button actions
 * are handled here.
 */
package com.lornedor.foundation.privacysecurity.ui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import androidx.biometric.BiometricManager
import androidx.core.content.ContextCompat
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.foundation.R
import com.lornedor.foundation.biometrics.utils.BiometricUtils
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.configuration.changeenvironment.ManageNamespace
import com.lornedor.foundation.common.entity.LogOutAttributes
import com.lornedor.foundation.common.utils.ui.EnvAppInfoUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createDefaultSpace
import com.lornedor.foundation.lowcode.view.header.HeaderModel
import com.lornedor.foundation.lowcode.view.rowdetail.RowDetail
import com.lornedor.foundation.privacysecurity.controller.PrivacyAndSecurityDataProvider
import com.lornedor.foundation.privacysecurity.viewmodel.PrivacyAndSecurityViewModel
import com.lornedor.foundation.uicomponents.view.extensions.createDialog
import java.util.concurrent.Executor
import org.koin.android.ext.android.inject

class PrivacyAndSecurityActivity : MainActivity() {

    private val viewModel: PrivacyAndSecurityViewModel by inject()
    /**
     * Assigned only in createFlyoutUI; handleFlyoutAction dismisses it and is reached only from
     * buttons of the sheet created there, so the field is set before it is read.
     */
    private lateinit var bottomSheet: SBSBottomSheetFragment
    private lateinit var executor: Executor
    private lateinit var biometricPrompt: androidx.biometric.BiometricPrompt
    private lateinit var promptInfo: androidx.biometric.BiometricPrompt.PromptInfo


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered in onCreate, before onResume triggers the first load, so the
        // first emissions of screen content and loading state are received.
        observeViewModel()
        setupBiometricPrompt()
    }

    private fun setupBiometricPrompt() {
        // The main executor runs the authentication callback on the UI thread, where it touches
        // the loader and reloads views.
        executor = ContextCompat.getMainExecutor(this)

        val callback = object : androidx.biometric.BiometricPrompt.AuthenticationCallback() {
            override fun onAuthenticationSucceeded(result: androidx.biometric.BiometricPrompt.AuthenticationResult) {
                super.onAuthenticationSucceeded(result)
                // Only success is overridden; errors and failed attempts use the base callback's
                // behaviour, so biometrics stay disabled in the view model unless authentication
                // succeeds.
                viewModel.enableBiometrics()
                setLoadingVisible(true)
                // Reloading rebuilds the screen, so the biometrics switch shows the state the view
                // model now holds.
                reloadState()
            }
        }

        biometricPrompt = androidx.biometric.BiometricPrompt(
            this,
            executor,
            callback
        )

        promptInfo = BiometricUtils.buildPromptInfo(false)
    }

    override fun onResume() {
        super.onResume()
        trackEvent("privacy_and_security")
        // The loader is shown before loading starts; refreshUI, createFlyoutUI or the loading
        // observer hide it again.
        setLoadingVisible(true)
        viewModel.onResume(this)

    }

    private fun observeViewModel() {

        viewModel.screenContent.observe(this) { screenDTO ->
            refreshUI(screenDTO)
        }

        viewModel.flyout.observe(this) { screenDTO ->
            createFlyoutUI(screenDTO)
        }

        // The emitted value is ignored; any change in notification state simply reloads the whole
        // screen.
        viewModel.notificationState.observe(this) { isGranted ->
            reloadState()
        }

        // The emitted boolean drives the loader directly, so the view model can show or hide it on
        // its own.
        viewModel.loading.observe(this) { isGranted ->
            setLoadingVisible(isGranted)
        }
    }

    private fun reloadState() {
        viewModel.loadScreenContent()
    }

    /**
     * Rebuilds all content on each emission: the container is cleared, then a spacer is added, and
     * each created view is followed by another spacer. For example, three content items lead to
     * seven addView calls (1 + 2 × 3).
     */
    private fun refreshUI(screenDTO: SBSScreenViewDTO) {
        val foundationResourceBundle = LowCodeController.PACKAGE.FOUNDATION

        // Toggle states are read once, when the provider is built, so a switch change shows on
        // screen only after the next reload builds a new provider.
        val dataProvider = PrivacyAndSecurityDataProvider(
            onRowTap = createRowTapHandler(),
            onToggleChange = ::toggleAction,
            toggleStates = viewModel.getToggleStates(),
            isSwitchEnabled = { key -> viewModel.isSwitchEnabled(key) }
        )

        val factory = SBSFoundationViewModelFactory(
            this,
            dataProvider,
            foundationResourceBundle
        )

        // The header is bound only when the header view exists; a null header skips both binding
        // and setupHeader.
        header?.let {
            HeaderModel(foundationResourceBundle, it, this, screenDTO.header).bind()
            setupHeader()
        }
        val contents = screenDTO.contents

        blurContainer?.removeAllViews()

        addView(createDefaultSpace())

        factory.createViews(contents).forEach {
            addView(it)
            addView(createDefaultSpace())
        }

        // The bottom layout is cleared first, so repeated refreshes do not stack several version
        // labels.
        if (ManageNamespace.enabled) {
            bottomLayout?.removeAllViews()
            addBottomView(createVersionLabel())
        }

        setLoadingVisible(false)
    }

    /**
     * The row index is ignored; the row's subtitle serves as the action key.
     */
    private fun createRowTapHandler(): (RowDetail, Int) -> Unit {
        return { rowDetail, _ ->
            when (rowDetail.subtitle) {
                "manage_profile" -> {
                    startActivity(
                        FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
                            .getIntent(this, "manage_profile")
                    )
                }

                "manage_consent" -> {
                    startActivity(
                        FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
                            .getIntent(this, "manage_consent")
                    )
                }

                "manage_trusted_device" -> {
                    viewModel.trackManageTrustedDevicesClick()
                    startActivity(
                        FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
                            .getIntent(this, "manage_trusted_device")
                    )
                }

                "reset_app" -> {
                    // The click is tracked before the hard logout starts, so the event is recorded
                    // before the logout flow takes over.
                    viewModel.trackResetAppClick()
                    initLogout(
                        LogOutAttributes(
                            screenResource = Pair(R.raw.y, "logout"),
                            isHardLogOut = true
                        )
                    )
                }

                else -> {
                    // Any subtitle not matched above is treated as a URL. It is opened in an
                    // external viewer only when it passes isValidUrl and buildUrlWithLanguage
                    // returns a non-null value; otherwise the tap does nothing.
                    val url = rowDetail.subtitle
                    if (viewModel.isValidUrl(url)) {
                        val intent = viewModel.buildUrlWithLanguage(url)
                        if (intent != null) {
                            startActivity(Intent(Intent.ACTION_VIEW, intent))
                        }
                    }
                }
            }
        }
    }

    /**
     * The pair's first value is the new on/off state and its second value is the switch key; keys
     * other than the two handled here are ignored.
     */
    private fun toggleAction(toggle: Pair<Boolean, String>) {
        when (toggle.second) {
            "notification_switch" -> {
                if (toggle.first) {
                    viewModel.trackEnableNotificationClick()
                } else {
                    viewModel.trackDisableNotificationClick()
                }
                // Tracking comes first, then the new state and this activity are passed to the
                // view model, which decides what to do next.
                viewModel.onToggleChanged(toggle.first, this)
            }


            "biometrics_switch" -> {
                if (toggle.first) {
                    viewModel.trackEnableBiometricClick()
                } else {
                    viewModel.trackDisableBiometricClick()
                }
                handleBiometricToggle(toggle.first)
            }
        }
    }

    /**
     * Shows a dialog whose properties come from the view model; the only caller is the case where
     * no biometrics are enrolled.
     */
    private fun launchPendingIntent() {
        createDialog(
            viewModel.getSettingsDialogProperties(this)
        )
    }

    /**
     * Each flyout emission creates a new bottom sheet and replaces the field, so later button
     * actions dismiss the most recent sheet.
     */
    private fun createFlyoutUI(screenDTO: SBSScreenViewDTO) {
        val foundationResourceBundle = LowCodeController.PACKAGE.FOUNDATION

        val flyoutDataProvider =
            FlyoutButtonProvider(foundationResourceBundle, ::handleFlyoutAction)
        val factory = SBSFoundationViewModelFactory(
            this,
            flyoutDataProvider,
            foundationResourceBundle
        )

        bottomSheet = SBSBottomSheetFragment()
        bottomSheet.showWithContent(
            FlyoutContentView(
                this,
                null,
                screenDTO,
                factory
            ),
            this.supportFragmentManager,
            "EnableNotificationFlyout"
        )

        // The sheet title is set only when the header has title text and localization returns a
        // non-null string; otherwise the sheet keeps no title.
        screenDTO.header?.title?.text?.let { titleKey ->
            val localizedTitle = LocalizationUtils.getLocalizedString(
                foundationResourceBundle,
                titleKey
            )
            localizedTitle?.let {
                bottomSheet.setTitle(it, SBSTextView.SBSTextViewStyle.TITLE_3_BOLD)
            }
        }
        // The loader is hidden here, as it is in refreshUI, because a flyout emission may stand in
        // for a content refresh.
        setLoadingVisible(false)
    }

    /**
     * Only "open_notification_settings" navigates, and only when a non-null intent is returned;
     * every action, including unknown ones, dismisses the sheet.
     */
    private fun handleFlyoutAction(action: String) {
        if (action == "open_notification_settings") {
            val intent = FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
                .getIntent(
                    this@PrivacyAndSecurityActivity,
                    action
                )
            if (intent != null) {
                startActivity(intent)
            }
        }
        bottomSheet.dismiss()
    }

    /**
     * The label's left and right padding both use R.dimen.h, and its top and bottom padding both
     * use R.dimen.l.
     */
    private fun createVersionLabel(): View {
        val tvVersion = SBSTextView(this, null)
        tvVersion.setText(EnvAppInfoUtils.getEnvInfo(this))
        tvVersion.setStyle(SBSTextView.SBSTextViewStyle.CAPTION_1_REGULAR.label)
        tvVersion.setTextAlignment(SBSTextView.SBSTextViewAlignment.CENTER)
        tvVersion.setTextColor(Color.GRAY)
        val hPadding = tvVersion.getResources().getDimension(R.dimen.h).toInt()
        val topPadding = tvVersion.getResources().getDimension(R.dimen.l).toInt()
        tvVersion.setPadding(
            hPadding,
            topPadding,
            tvVersion.getResources().getDimension(R.dimen.h).toInt(),
            tvVersion.getResources().getDimension(R.dimen.l).toInt()
        );
        return tvVersion
    }

    /**
     * Turning the switch on does not enable biometrics directly. BIOMETRIC_SUCCESS opens the
     * prompt, whose success callback enables them, and BIOMETRIC_ERROR_NONE_ENROLLED shows the
     * settings dialog. Any other result does nothing. Turning the switch off disables biometrics
     * right away, without authentication.
     */
    private fun handleBiometricToggle(toggleState: Boolean) {
        if (toggleState) {
            when (viewModel.getBiometricsType()) {
                BiometricManager.BIOMETRIC_SUCCESS -> {
                    biometricPrompt.authenticate(promptInfo)

                }

                BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                    launchPendingIntent()
                }
            }

        } else {
            viewModel.disableBiometrics()
        }
    }
}
