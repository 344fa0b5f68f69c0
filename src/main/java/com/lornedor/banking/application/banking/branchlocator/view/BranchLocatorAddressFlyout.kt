/*
 * Opens a bottom sheet for one branch and routes the actions tapped in it. show stores the branch,
 * loads the low-code flyout screen and passes it to showFlyout, which wires a
 * BranchLocatorAddressDataProvider into the flyout views. Actions go through handleAction, which
 * starts a routing intent if one exists, and otherwise, for the directions action, tries Maps
 * navigation and then falls back to a web maps search. The navigation helpers read the stored
 * branch, so show must run before any action fires.
 */
package com.lornedor.banking.application.banking.branchlocator.view

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.location.Location
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import com.lornedor.banking.R
import com.lornedor.banking.application.banking.designElements.BankingViewModelFactory
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper
import com.lornedor.banking.application.configuration.ExternalConfiguration
import com.lornedor.banking.core.banking.branchlocator.controller.Branch
import com.lornedor.banking.core.banking.branchlocator.controller.BranchLocatorAddressDataProvider
import com.lornedor.banking.core.banking.branchlocator.controller.DistanceUnit
import com.lornedor.components.atoms.SBSBottomSheetFragment
import com.lornedor.foundation.common.base.FlyoutContentView
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO

class BranchLocatorAddressFlyout {
    /**
     * Used both as the log tag and as the fragment manager tag of the sheet.
     */
    private val flyoutTag: String = "branch-locator-address"
    private val mapsPackageName = "com.google.android.apps.maps"
    private val mapsSearchUrl = "https://www.google.com/maps/search/?api=1&query="
    private lateinit var branch: Branch

    /**
     * Restricted to the Maps package, so this throws ActivityNotFoundException when that app is
     * missing, and handleAction relies on that to fall back. For lat 48.1 and lng 11.5 the URI is
     * google.navigation:q=48.1,11.5.
     */
    private fun startNavigation(context: Context) {
        val gmmIntentUri = Uri.parse("google.navigation:q=${branch.lat},${branch.lng}")
        val mapIntent = Intent(Intent.ACTION_VIEW, gmmIntentUri)
        mapIntent.setPackage(mapsPackageName)
        context.startActivity(mapIntent)
    }

    /**
     * No package is set, so any app that handles the https URL, such as a browser, can open it.
     */
    private fun startMapsSearch(context: Context) {
        val mapIntent = Intent(
            Intent.ACTION_VIEW,
            Uri.parse(mapsSearchUrl + branch.lat + "," + branch.lng)
        )
        context.startActivity(mapIntent)
    }

    /**
     * Action names that have no routing intent and are not the directions action do nothing.
     */
    private fun handleAction(context: Context) : (String) -> Unit {
        return { actionName ->
            val intent = RoutingActionIntent.getIntent(context, actionName)
            if (intent != null) {
                context.startActivity(intent)
            } else if (actionName == RoutingActionIntent.ACTION.DIRECTION_ACTION.actionName) {
                try {
                    startNavigation(context)
                } catch (ex: ActivityNotFoundException) {
                    startMapsSearch(context)
                }
            }
        }
    }

    private fun showFlyout(branch: Branch, currentLocation: Location?, screenContentView: SBSScreenViewDTO?, context: Context) {

        // Only a FragmentActivity offers supportFragmentManager, so any other context is logged
        // and no sheet is shown.
        if (context !is FragmentActivity) {
            SBSLogger.error(flyoutTag, "showFlyout(): context not provided as fragment activity.")
            return
        }
        val branchAddressFlyout = SBSBottomSheetFragment()
        val branchLocatorAddressDataProvider = BranchLocatorAddressDataProvider(
            distanceUnit = ExternalConfiguration.branchLocator?.getDistanceUnit(context)
                ?: DistanceUnit.KILOMETER,
            branch = branch,
            location = currentLocation,
            handleAction = handleAction(context)
        )
        val viewModelFactory = BankingViewModelFactory(context, branchLocatorAddressDataProvider)

        val contentView = FlyoutContentView(
            context,
            null,
            screenContentView,
            viewModelFactory
        )
        branchAddressFlyout.showWithContent(contentView, context.supportFragmentManager, flyoutTag)
    }

    suspend fun show(branch: Branch, currentLocation: Location?, context: Context) {
        // Stored before the sheet is shown because the action lambdas read it later, when a button
        // in the sheet is tapped.
        this.branch = branch
        val screenViewDTO = BankingLowcodeHelper.loadScreen(R.raw.branch_locator_address_flyout, "branch_locator_address_flyout", context)

        showFlyout(
            branch,
            currentLocation,
            screenViewDTO,
            context
        )
    }
}
