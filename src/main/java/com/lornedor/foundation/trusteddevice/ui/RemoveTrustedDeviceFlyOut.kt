/*
 * Loads a low-code screen definition for removing a trusted device and shows it in a bottom sheet
 * whose button closes the sheet and then runs the caller's removal callback.
 * fetchRemoveTrustedFlyout loads the screen in the activity's lifecycle coroutine scope while the
 * loading indicator is on, then passes the result to showRemoveTrustedDeviceFlyout, which builds
 * the sheet content and sets its title from the screen header.
 */
package com.lornedor.foundation.trusteddevice.ui

import androidx.lifecycle.lifecycleScope
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutButtonProvider
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.SBSFoundationViewModelFactory
import kotlinx.coroutines.launch

object RemoveTrustedDeviceFlyOut {

    fun fetchRemoveTrustedFlyout(
        activity: MainActivity,
        removeTrustedDevice: () -> Unit
    ) {
        // The coroutine runs in lifecycleScope, so the load is cancelled if the activity's
        // lifecycle is destroyed.
        activity.lifecycleScope.launch {
            activity.setLoadingVisible(true)
            val screenContentView = FoundationLowCodeHelper.loadLowCodeScreen(
                com.lornedor.foundation.R.raw.O,
                "remove_trusted_device",
                activity
            )
            // When the loader returns null, no sheet is shown.
            screenContentView?.let {
                activity.setLoadingVisible(false)
                showRemoveTrustedDeviceFlyout(it, activity, removeTrustedDevice)
            }
        }
    }

    private fun showRemoveTrustedDeviceFlyout(
        screenContentView: SBSScreenViewDTO?,
        activity: MainActivity,
        removeTrustedDevice: () -> Unit
    ) {
        // The fragment is created before the content view so that the button callback can capture
        // it and dismiss it.
        val bottomSheetFragment = SBSBottomSheetFragment()
        val contentView = FlyoutContentView(
            activity,
            null,
            screenContentView,
            SBSFoundationViewModelFactory(
                context = activity,
                screenDataProvider = FlyoutButtonProvider(LowCodeController.PACKAGE.BANKING, {
                    // Close the flyout before running the removal action
                    bottomSheetFragment.dismiss()
                    removeTrustedDevice()
                }),
                packageName = LowCodeController.PACKAGE.FOUNDATION
            )
        )
        bottomSheetFragment.showWithContent(
            contentView,
            activity.supportFragmentManager,
            "remove_trusted_device"
        )
        screenContentView?.let {
            // The title is set only when header, title and text are all non-null; otherwise the
            // sheet keeps its default title.
            it.header?.title?.text?.let { title ->
                bottomSheetFragment.setTitle(
                    LocalizationUtils.getLocalizedString(
                        LowCodeController.PACKAGE.FOUNDATION,
                        title
                    )
                )
            }
        }
    }

}
