/*
 * Defines the contract a host implements to turn low-code navigation elements into screens, with
 * default behaviour for most of it. Implementers must supply getPackageName and
 * getNavigationIntent. The other members have defaults: a fixed table from action strings to
 * fragments, and an intent or fragment that carries the element and package under "KEY_NAVIGATION"
 * and "packageName". NavigationActivity and NavigationFragment read those keys back. The defaults
 * also route the user to the trusted-device list or to sign-in.
 */
package com.lornedor.foundation.lowcode.view.navigation

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SFoundationBaseActivity
import com.lornedor.foundation.common.fsm.ApplicationStateMachineRouter
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSNavigationElementDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.foundation.message.ui.MessageInboxFragment
import com.lornedor.foundation.profile.ui.ProfileFragment
import com.lornedor.foundation.shareapp.ui.ShareAppFragment
import com.lornedor.foundation.sme.invite.view.SendInviteFragment
import com.lornedor.foundation.sme.manageteam.ui.ManageTeamFragment

interface NavigationActionDestinationInterface {
    /**
     * Both default builders embed this value, and the navigation screens use it to localize
     * titles.
     */
    fun getPackageName(): LowCodeController.PACKAGE

    /**
     * Two action strings open the inbox. A null or unknown action returns null, so callers need
     * their own fallback.
     */
    fun getFragment(action: String?): Fragment? = when (action) {
        "invite_member" -> SendInviteFragment()
        "share_app" -> ShareAppFragment()
        "message_inbox", "inbox_screen" -> MessageInboxFragment()
        "manage_team_screen" -> ManageTeamFragment()
        "profile_screen" -> ProfileFragment()
        else -> null
    }

    /**
     * NavigationFragment hides "screen" entries when this returns null. It calls this only to test
     * for null.
     */
    fun getNavigationIntent(navigationDTO: SBSNavigationElementDTO, context: Context): Intent?

    fun getDefaultIntent(navigationDTO: SBSNavigationElementDTO, context: Context): Intent? {
        return Intent(context, NavigationActivity::class.java).apply {
            // These keys must match the ones NavigationActivity.onCreate reads. If "packageName"
            // is missing, its lateinit field stays unset and the header's localization throws.
            putExtra("KEY_NAVIGATION", navigationDTO)
            putExtra("packageName", getPackageName())
        }
    }

    fun defaultFragment(navigationDTO: SBSNavigationElementDTO): Fragment? {
        return NavigationFragment().apply {
            arguments = Bundle().apply {
                // These are the same keys as the intent path, stored as Serializable because
                // NavigationFragment reads them back with getSerializable and a safe cast.
                putSerializable("KEY_NAVIGATION", navigationDTO)
                putSerializable("packageName", getPackageName())
            }
        }
    }

    /**
     * Hook for the host's navigation chrome (e.g. its bottom bar); foundation has nothing to set up.
     */
    fun configureNavigation(context: Context, showBottomBar: Boolean) {}

    /**
     * The device limit is reached: the user goes to the trusted devices list to remove one.
     */
    fun navigateToMaxDevicesReached(context: Context) {
        // getIntent may return null, and in that case nothing is started.
        FoundationRoutingActionIntent(getPackageName()).getIntent(context, "manage_trusted_device")
            ?.let { context.startActivity(it) }
    }

    fun logout(context: Context, isHardLogout: Boolean = false) {
        // The session is ended only for a hard logout requested from an SFoundationBaseActivity.
        // The sign-in launch below runs in every case, and the empty callback means it does not
        // wait for the session logout.
        if (context is SFoundationBaseActivity && isHardLogout) {
            SBSLogger.info("Logout", "User logged out with hard logout.")
            SBSFoundation.sessionManager.logout { }
        }
        SBSLogger.info("Logout", "User logged out with Soft logout.")
        // CLEAR_TASK with NEW_TASK replaces the whole task, so Back cannot return to screens from
        // before sign-in. NEW_TASK also lets a non-activity context start it.
        context.startActivity(
            Intent(
                context, ApplicationStateMachineRouter.ApplicationState.SIGN_IN_ACTIVITY.activityClass
            ).addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            )
        )
    }
}
