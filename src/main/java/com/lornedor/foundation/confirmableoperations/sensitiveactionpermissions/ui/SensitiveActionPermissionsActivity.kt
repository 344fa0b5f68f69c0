/*
 * Shows a full-screen overlay holding a notification switch, and rebuilds it whenever the view
 * model publishes new screen content. onCreate registers LiveData observers and then starts
 * loading through viewModel.onResume. A true value on the screen stream asks for the notification
 * permission on Android 13 and later, or goes straight to onToggleChanged on older releases. The
 * flyout bottom sheet can open the system notification settings and sets a flag, so the activity's
 * onResume reloads once when the user comes back. The overlay reference is shared by the rebuild,
 * flyout and loading handlers, and each content update replaces it.
 */
package com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.ui

import android.Manifest
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.ViewGroup
import android.widget.LinearLayout
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.components.atoms.SBSTextView
import com.lornedor.components.molecules.SBSFullScreenOverlay
import com.lornedor.foundation.R
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.permissions.PermissionHelper
import com.lornedor.foundation.common.permissions.PermissionResult
import com.lornedor.foundation.common.utils.ui.IconUtils
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.controller.SensitiveActionPermissionsDataProvider
import com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.viewmodel.SensitiveActionPermissionsViewModel
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.controller.LowCodeController.PACKAGE
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import com.lornedor.foundation.lowcode.view.createSpace
import com.lornedor.foundation.view.SBSOverlayGuardLayout
import org.koin.android.ext.android.inject

internal class SensitiveActionPermissionsActivity : MainActivity() {
    private val permissionHelper = PermissionHelper(this, this)
    private val viewModel: SensitiveActionPermissionsViewModel by inject()
    /**
     * Stays null until the first screenContent emission, so the safe calls on it do nothing before
     * then.
     */
    private var overlay: SBSFullScreenOverlay? = null
    /**
     * Only createFlyoutUI assigns this, and handleFlyoutAction dismisses it, so flyout actions
     * must arrive after a flyout has been built.
     */
    private lateinit var bottomSheet: SBSBottomSheetFragment

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Observers are registered before the first load is started.
        initObservers()
        setLoadingVisible(true)
        viewModel.onResume(this)
    }

    private fun initObservers() {
        viewModel.screenContent.observe(this) { screen ->
            refreshUI(screen)
            // Close the screen shortly once the notification switch is on
            if (viewModel.isNotificationSwitchOn()) {
                // finish runs on the main thread 500 ms after the rebuilt overlay is shown.
                Handler(Looper.getMainLooper()).postDelayed({
                    finish()
                }, 500)
            }
        }
        viewModel.flyout.observe(this) { screen ->
            createFlyoutUI(screen)
        }
        // A change of the notification permission state rebuilds the screen.
        viewModel.notificationState.observe(this){
            onPermissionsChanged()
        }
        viewModel.loading.observe(this) {
            // Every emission turns progress on, whatever its value, and createFlyoutUI turns it
            // off again.
            overlay?.setProgressVisible(true)
        }
        // Null and false emissions are ignored, and only an explicit true starts the permission
        // flow.
        viewModel.screen.observe(this) { confirm ->
            if (confirm == true) {
                // The notification permission must be requested at runtime from Android 13 on
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    permissionHelper.requestPermissions(
                        permissions = arrayOf(Manifest.permission.POST_NOTIFICATIONS),
                        permissionResult = PermissionResult(
                            onGranted = {
                                overlay?.setProgressVisible(true)
                                viewModel.onResume(this@SensitiveActionPermissionsActivity)
                            },
                            onPermanentlyDenied = {
                                viewModel.onToggleChanged(true, this@SensitiveActionPermissionsActivity, true)
                            }
                        )
                    )
                } else {
                    // This path and the permanently-denied path pass true as the third argument,
                    // while a switch tap in toggleAction passes false.
                    viewModel.onToggleChanged(true, this@SensitiveActionPermissionsActivity, true)
                }
            }
        }
    }
    private fun onPermissionsChanged() {
        viewModel.loadScreenContent()
    }

    private fun createFlyoutUI(screen: SBSScreenViewDTO){
        // Button actions from the flyout content are sent to handleFlyoutAction.
        val flyoutDataProvider = FlyoutButtonProvider(PACKAGE.FOUNDATION, ::handleFlyoutAction)
        val flyUIFactory = SBSFoundationViewModelFactory(this, flyoutDataProvider, PACKAGE.FOUNDATION)
        bottomSheet = SBSBottomSheetFragment()
        val contentView = FlyoutContentView(this, null, screen, flyUIFactory)
        bottomSheet.showWithContent(contentView, supportFragmentManager,"EnableNotificationFlyout")
        // The title is set only when the header text exists and localization returns a value,
        // otherwise the sheet keeps no title.
        screen.header?.title?.text?.let {
            val localizedTitle = LocalizationUtils.getLocalizedString(PACKAGE.FOUNDATION, it)
            localizedTitle?.let { bottomSheet.setTitle(localizedTitle, SBSTextView.SBSTextViewStyle.TITLE_3_BOLD) }
        }
        overlay?.setProgressVisible(false)
    }

    private fun handleFlyoutAction(action: String){
        when (action) {
            "open_notification_settings" -> {
                // If routing yields no intent, nothing is started and the settings flag stays
                // unchanged, but the bottom sheet is still dismissed.
                val intent = FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(this, "open_notification_settings")
                intent?.let {
                    startActivity(intent)
                    // onResume reads this flag to reload the screen once the user returns from the
                    // settings screen.
                    viewModel.setSettingsReturned(true)
                    overlay?.dismiss()
                }
                bottomSheet.dismiss()
            }
        }
    }

    private fun refreshUI(screen: SBSScreenViewDTO) {
        // Built again on every refresh with the current toggle states and an enablement check per
        // switch, so switch taps reach toggleAction.
        val sensitiveActionPermissionsDataProvider = SensitiveActionPermissionsDataProvider(
            ::toggleAction,
            viewModel.getToggleStates(),
            { viewModel.isSwitchEnabled(it) }
        )
        val factory = SBSFoundationViewModelFactory(this, sensitiveActionPermissionsDataProvider, PACKAGE.FOUNDATION)
        // Each content update dismisses the previous overlay, builds a new one and replaces the
        // stored reference.
        overlay?.dismiss()
        overlay =
            SBSFullScreenOverlay.create(SBSOverlayGuardLayout(this))
            { overlay ->
                IconUtils.getIconPath(this@SensitiveActionPermissionsActivity, "close")?.let { overlay.setNavigationIcon(it) }
                // Falls back to an empty lookup key when the header or its title text is missing.
                val localizedTitle = LocalizationUtils.getLocalizedString(PACKAGE.FOUNDATION, screen.header?.title?.text ?: "")
                overlay.setTitle(localizedTitle)
                overlay.setTitleContentDescription(localizedTitle)
                overlay.setNavIconContentDescription(getString(R.string.H))
                // Every generated view fills the width with the same horizontal margin from the
                // dimension resource, and a spacer view is added after each one.
                factory.createViews(screen.contents).forEach {
                    val layoutParams = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    ).apply {
                        leftMargin = (resources.getDimension(R.dimen.j)).toInt()
                        // The view's own vertical margins are kept, for example a top margin of 8
                        // stays 8, and a view without MarginLayoutParams gets 0.
                        topMargin = (it.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0
                        rightMargin = (resources.getDimension(R.dimen.j)).toInt()
                        bottomMargin = (it.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0
                    }
                    overlay.addMainView(it, layoutParams)
                    overlay.addMainView(createSpace(this))
                }

                overlay.setNavigationClickListener {
                    this.finish()
                }

                // Back presses cannot dismiss the overlay, so only the navigation icon, which
                // finishes the activity, closes it.
                overlay.isCancelable = false
            }
        // The activity-level loading indicator is hidden just before the new overlay is shown.
        setLoadingVisible(false)
        overlay?.show(supportFragmentManager, SensitiveActionPermissionsActivity::class.java.simpleName)
    }

    /**
     * The pair holds the new switch state first and the action id second, and any id other than
     * notification_switch is ignored.
     */
    private fun toggleAction(actionId: Pair<Boolean, String>){
        when (actionId.second) {
            "notification_switch" -> viewModel.onToggleChanged(actionId.first, this,false)

        }
    }

    override fun onResume() {
        super.onResume()
        // A reload happens only after a return from the settings screen, and the flag is then
        // cleared so later resumes do not reload.
        if (viewModel.isSettingsReturned()) {
                setLoadingVisible(true)
                viewModel.onResume(this)
                viewModel.setSettingsReturned(false)
        }
    }
}
