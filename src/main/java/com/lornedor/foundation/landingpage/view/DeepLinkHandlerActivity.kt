/*
 * Receives app deep links and routes them by the link's host. Hosts are tested with substring
 * matches in a fixed order, so the first branch that matches wins. Depending on the host, it opens
 * the mail app, opens an identity-provider address in a Custom Tab, or starts the home,
 * manage-profile or sign-in screen. Unknown hosts finish the activity. onPause unbinds the Custom
 * Tab helper when its bind succeeded.
 */
package com.lornedor.foundation.landingpage.view

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.MainActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.fsm.ApplicationStateMachineRouter
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.landingpage.utils.SBSHosts
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent

class DeepLinkHandlerActivity : MainActivity() {

    /**
     * Set only by the forgot-password-verified branch; it stays null otherwise, so onPause does
     * nothing.
     */
    private var customTabHelper: CustomTabHelper? = null

    /**
     * handle deeplink to authorized action (open mail app on setup) else finish activity
     */
    private fun handleDeepLink(intent: Intent?) {
        intent?.let {
            val host = it.data?.host
            // contains is used rather than equality, so a host holding several configured names
            // takes the earliest listed branch.
            if (host?.contains(SBSHosts.OPEN_MAIL.hostName) == true) {
                // A selector for the main activity of any app in the email category, rather than a
                // fixed package.
                val emailAppIntent = Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL)
                emailAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
                try {
                    startActivity(emailAppIntent)
                } catch (e: ActivityNotFoundException) {
                    Toast.makeText(this, LocalizationUtils.getLocalizedString(
                            LowCodeController.PACKAGE.FOUNDATION,
                            "open_mail_app_not_found"
                    ), Toast.LENGTH_SHORT).show()
                } finally {
                    // Finishes whether an email app opened or only the toast was shown.
                    finish()
                }
            } else if (host?.contains(SBSHosts.FORGOT_PASSWORD_EMAIL_VERIFIED.hostName) == true
                    // Only an address on the identity provider's host opens; a link with any other
                    // address matches no branch below and finishes.
                    && Uri.parse(it.data?.query ?: "").host == SBSFoundation.instance.server.authConfig.authServiceEndpoint) {
                customTabHelper = CustomTabHelper(this)
                // The whole query string, not a named parameter, serves as the URL, so it must be
                // a complete address on the identity provider's host.
                customTabHelper?.launchCustomTab(it.data?.query)
            } else if (host?.contains(SBSHosts.FORGOT_PASSWORD_DONE.hostName) == true) {
                val homeIntent = Intent(this, ApplicationConfiguration.getInstance().getHomeActivity())
                homeIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
                startActivity(homeIntent)
            } else if (host?.contains(SBSHosts.CHANGE_PASSWORD_DONE.hostName) == true
                    || host?.contains(SBSHosts.CHANGE_MOBILE_NUMBER_DONE.hostName) == true
                    || host?.contains(SBSHosts.CHANGE_SECURITY_QUESTIONS_DONE.hostName) == true) {
                val manageProfileIntent = FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION).getIntent(this, "manage_profile")
                manageProfileIntent?.let { it.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP }
                // Passes the matched host, so the manage-profile screen gets which of the three
                // links arrived.
                manageProfileIntent?.putExtra("host", host)
                startActivity(manageProfileIntent)
            } else if (host?.contains(SBSHosts.CHANGE_EMAIL_DONE.hostName) == true) {
                val signInIntent = Intent(this, ApplicationStateMachineRouter.ApplicationState.SIGN_IN_ACTIVITY.getActivityClass())
                // CLEAR_TASK with NEW_TASK removes the current task's activities before sign-in
                // starts.
                signInIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                // Forwards the full deep-link URI to the sign-in screen.
                signInIntent.data = it.data
                startActivity(signInIntent)
            } else {
                finish()
            }
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        handleDeepLink(intent)
    }

    override fun onPause() {
        super.onPause()
        // The bound check skips unbindService when binding failed, and unbind clears the flag, so
        // a later pause does not unbind twice.
        if (customTabHelper?.bound == true) {
            customTabHelper?.unbind()
        }
    }

}
