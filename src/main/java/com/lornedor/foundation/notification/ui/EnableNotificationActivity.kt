/*
 * Shows a configured low-code screen that asks the user to turn on notifications, then always
 * moves on to trusted-device setup. Buttons in the rendered screen send string actions back to
 * this activity. Enabling asks for the runtime permission on newer Android versions, or opens the
 * system notification settings on older ones. A flag kept in the instance state records that
 * detour, so returning to the activity continues the flow.
 */
package com.lornedor.foundation.notification.ui

import android.Manifest
import android.os.Build
import android.os.Bundle
import androidx.activity.result.contract.ActivityResultContracts
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.StickyButtonDataProvider
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.notification.viewmodel.EnableNotificationViewModel
import org.koin.androidx.viewmodel.ext.android.viewModel

class EnableNotificationActivity : MainActivity() {

    companion object {
        private const val IS_COMING_FROM_SETTING = "IS_COMING_FROM_SETTING"
    }

    private val viewModel: EnableNotificationViewModel by viewModel()

    /**
     * Set to true only after the settings screen is started. onResume checks it so that coming
     * back from settings leads on to trusted-device setup.
     */
    private var isComingFromSettings: Boolean = false

    /**
     * Registered as a field initializer because the Activity Result API requires registration
     * before the activity is started. The callback gets whether POST_NOTIFICATIONS was granted.
     */
    private val permissionLauncher = registerForActivityResult(ActivityResultContracts.RequestPermission()) {
        onPermissionResult(it)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        hideAppBar()
        // Observing before loading means the screen posted by loadData is passed to renderScreen.
        observeScreenData()
        loadScreenData()
        viewModel.registerPushNotifications()
        disableBackPress()
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        // This runs before onResume, so a recreated activity still forwards to setup once the user
        // returns from settings.
        isComingFromSettings = savedInstanceState.getBoolean(IS_COMING_FROM_SETTING)
    }

    override fun onResume() {
        super.onResume()
        if (isComingFromSettings) {
            openTrustedDeviceSetup()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putBoolean(IS_COMING_FROM_SETTING, isComingFromSettings)
    }

    private fun observeScreenData() {
        viewModel.screenData.observe(this) { screenDTO ->
            renderScreen(screenDTO)
        }
    }

    // The next step is the same whether or not the permission was granted
    private fun onPermissionResult(isPermissionGranted: Boolean) {
        openTrustedDeviceSetup()
    }

    private fun loadScreenData() {
        setLoadingVisible(true)
        viewModel.loadData()
    }

    private fun renderScreen(screenDTO: SBSScreenViewDTO) {
        // Both sticky-button callbacks go to the same handler, so every sticky button is read only
        // by its action string.
        val stickyButtonDataProvider = StickyButtonDataProvider(
            { action -> handleNotificationAction(action) },
            { action -> handleNotificationAction(action) }
        )

        val factory = SBSFoundationViewModelFactory(
            this,
            stickyButtonDataProvider,
            LowCodeController.PACKAGE.FOUNDATION
        )

        blurContainer?.removeAllViews()

        val contentViews = factory.createViews(screenDTO.contents)
        contentViews.forEach { addToContent(it) }

        screenDTO.bottomElements?.let { bottomElements ->
            bottomLayout?.removeAllViews()

            // Removes the start and end padding while keeping the current top and bottom padding.
            bottomLayout?.apply {
                setPaddingRelative(
                    0,
                    paddingTop,
                    0,
                    paddingBottom
                )
            }

            val bottomViews = factory.createViews(bottomElements)
            bottomViews.forEach { addBottomView(it) }
        }
        // The loader shown in loadScreenData stays visible until a screen is rendered here.
        setLoadingVisible(false)
    }

    private fun handleNotificationAction(action: String) {
        // Any action string other than these two is ignored.
        if (action == "enable_notification") {
            requestNotificationPermission()
        } else if (action == "skip_notification") {
            openTrustedDeviceSetup()
        }
    }

    private fun openTrustedDeviceSetup() {
        // Passes on the caller's isUserComingAfterOnboarding extra, which is false when absent.
        NavigationUtility.navigateToScreenWithDefaults(
            this,
            NavigationUtility.Screen.SET_UP_TRUSTED_DEVICE,
            intent.getBooleanExtra("isUserComingAfterOnboarding", false)
        )
    }

    private fun requestNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). Below that, the
        // user turns notifications on in system settings.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            val intentProvider =
                FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
            val openNotificationIntent =
                intentProvider.getIntent(
                    this,
                    "open_notification_settings"
                )
            // If no intent is returned for the action, nothing opens, the flag stays false, and
            // the user remains on this screen.
            openNotificationIntent?.let {
                startActivity(openNotificationIntent)
                isComingFromSettings = true
            }
        }
    }
}
