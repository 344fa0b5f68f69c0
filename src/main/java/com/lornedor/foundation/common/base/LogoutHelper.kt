package com.lornedor.foundation.common.base

import android.content.Context
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.entity.LogOutAttributes
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.FoundationLowCodeHelper
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.view.logout.LogoutContentView
import kotlinx.coroutines.launch

object LogoutHelper {

    /**
     * Loads the logout screen data.
     *
     * @param context The context in which the logout screen is being loaded.
     * @param logOutAttributes The attributes containing the screen resource information.
     * @return The logout screen data, or null if the attributes have no screen resource.
     */
    private suspend fun loadLogoutScreen(
        context: Context,
        logOutAttributes: LogOutAttributes
    ): SBSScreenViewDTO? {
        // The screen resource destructures positionally into the JSON resource id and the screen
        // id. The return inside let exits loadLogoutScreen directly.
        logOutAttributes.screenResource?.let { (jsonResId, screenId) ->
            return FoundationLowCodeHelper.loadLowCodeScreen(
                jsonResId as Int,
                screenId as String,
                context
            )
        }
        return null
    }

    /**
     * Display the logout screen for the user.
     *
     * @param context The context in which the logout screen is being displayed.
     * @param fragmentManager The fragment manager for managing fragments.
     * @param screenDto The logout screen data.
     * @param logOutAttributes The attributes for logout.
     * @param showProgressBar Function to show or hide the progress bar.
     */
    private fun showLogoutScreen(
        context: Context,
        fragmentManager: FragmentManager,
        screenDto: SBSScreenViewDTO?,
        logOutAttributes: LogOutAttributes,
        showProgressBar: (Boolean) -> Unit
    ) {
        // The progress bar is hidden once loading is done, whether or not a sheet is shown.
        showProgressBar(false)
        // If the DTO, header, title or its text is null, no bottom sheet is shown.
        screenDto?.header?.title?.text?.let { titleKey ->
            val packageName = LowCodeController.PACKAGE.FOUNDATION
            // The title key is resolved in the same FOUNDATION package that the view receives.
            val title: String = LocalizationUtils.getLocalizedString(packageName, titleKey)
            LogoutContentView(context, fragmentManager, screenDto, packageName) {
                // The hard or soft choice comes from the attributes captured when the flyout
                // opened.
                performLogout(context, logOutAttributes.isHardLogOut)
            }.createBottomSheet(title)
        }
    }

    /**
     * Opens the logout flyout screen for the user.
     *
     * @param context The context in which the logout screen is being opened.
     * @param fragmentManager The fragment manager for managing fragments.
     * @param logOutAttributes The attributes for logout.
     * @param showProgressBar Function to show or hide the progress bar.
     */
    fun openLogoutFlyout(
        context: Context,
        fragmentManager: FragmentManager,
        logOutAttributes: LogOutAttributes,
        showProgressBar: (Boolean) -> Unit
    ) {
        showProgressBar(true)
        (context as? LifecycleOwner)?.lifecycleScope?.launch {
            val screenDto = loadLogoutScreen(context, logOutAttributes)
            showLogoutScreen(
                context,
                fragmentManager,
                screenDto,
                logOutAttributes,
                showProgressBar
            )
        }
    }

    /**
     * Performs the logout operation.
     *
     * @param context The context in which the logout operation is being performed.
     * @param isHardLogout Indicates whether the logout is a hard logout.
     */
    fun performLogout(context: Context, isHardLogout: Boolean) {
        // If no navigation destination is configured, the call does nothing.
        ApplicationConfiguration.instance.navigationDestination?.logout(
            context,
            isHardLogout
        )
    }
}
