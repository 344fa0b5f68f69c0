/*
 * Turns a low-code action name into an Android Intent, or null when the action is unknown.
 * getIntent first checks a fixed set of names that open foundation activities or system screens
 * (dialler, email chooser, app notification settings). Any other name is looked up as a fragment
 * destination in ApplicationConfiguration, and a match is hosted in FragmentHostActivity. A
 * separate one-entry enum maps action names to title keys for findActionTitle.
 */
package com.lornedor.foundation.lowcode.utility

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lornedor.foundation.apppin.createpin.view.CreateAppPinActivity
import com.lornedor.foundation.apppin.unlockapppin.view.UnlockAppPinActivity
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.confirmableoperations.authorisationpending.ui.AuthorisationPendingActivity
import com.lornedor.foundation.consentmanagement.ui.ManageConsentActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.message.ui.MessageActivity
import com.lornedor.foundation.privacysecurity.ui.PrivacyAndSecurityActivity
import com.lornedor.foundation.profile.ui.ManageProfileActivity
import com.lornedor.foundation.sme.selectprofile.ui.SelectProfileActivity
import com.lornedor.foundation.trusteddevice.ui.ManageTrustedDevicesActivity
import com.lornedor.foundation.trusteddevice.ui.UpdateTrustedDeviceActivity

open class FoundationRoutingActionIntent(private val sourcePackage: LowCodeController.PACKAGE){
    /**
     * Matching is exact and case-sensitive. Only the phone and email branches read extraData, and
     * they read just its first element. Both functions are open, so subclasses can add or override
     * actions and still fall back to this mapping through super.
     */
    open fun getIntent(context: Context, action: String, vararg extraData: String? = emptyArray()): Intent? {

        return when (action) {
            "select_profile" -> Intent(context, SelectProfileActivity::class.java)
            "unlock_app_pin" -> Intent(context, UnlockAppPinActivity::class.java)
            "create_app_pin" -> Intent(context, CreateAppPinActivity::class.java)
            "send_message", "reply_message" -> Intent(context, MessageActivity::class.java)
            "pending_authorisation" -> Intent(context, AuthorisationPendingActivity::class.java)
            "manage_trusted_device" -> Intent(context, ManageTrustedDevicesActivity::class.java)
            "update_trusted_device" -> Intent(context, UpdateTrustedDeviceActivity::class.java)
            "manage_profile", "manage_profile_screen" -> Intent(context, ManageProfileActivity::class.java)
            "privacy_and_security" -> Intent(context, PrivacyAndSecurityActivity::class.java)
            "manage_consent" -> Intent(context, ManageConsentActivity::class.java)
            "make_phone_call" -> {
                // Both a missing argument and a null first element become "", so the dial Uri is
                // plain "tel:". For example, "0123" gives "tel:0123".
                val number = extraData.firstOrNull() ?: ""
                val uriString = "tel:$number"
                Intent(Intent.ACTION_DIAL, Uri.parse(uriString))
            }
            "send_email" -> {
                val emailAddress = extraData.firstOrNull() ?: ""
                // With ACTION_SENDTO and a mailto: Uri, only apps that handle mailto links are
                // offered. The chooser wraps the intent and uses an empty title.
                val intent = Intent().apply {
                    data = Uri.parse("mailto:$emailAddress")
                    this.action = Intent.ACTION_SENDTO
                }
                Intent.createChooser(intent, "")
            }
            "skip_biometric" -> Intent(context, ApplicationConfiguration.getInstance().loginActivity)
            "open_notification_settings" -> {
                // This uses the system app-notification-settings action, and the package extra
                // selects this app's page.
                Intent().apply {
                    this.action = "android.settings.APP_NOTIFICATION_SETTINGS"
                    putExtra("android.provider.extra.APP_PACKAGE", context.packageName)
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                }
            }
            else -> {
                // A name is routed only if the navigation destination resolves it to a fragment.
                // Otherwise the caller receives null and must handle it.
                if (ApplicationConfiguration.getInstance().navigationDestination.getFragment(action) != null) {
                    Intent(context, FragmentHostActivity::class.java).apply {
                        // FragmentHostActivity receives the action name under "reference" and the
                        // constructor's sourcePackage under "source".
                        this.putExtra("reference", action)
                        this.putExtra("source", sourcePackage)
                    }
                } else {
                    null
                }
            }
        }
    }

    /**
     * actionName is matched against the incoming action string. actionTitle is a key name, not
     * display text.
     */
    enum class FoundationActions(val actionName: String, val actionTitle: String) {
        ALERT_CONTACT_US("CONTACT_US", "cx_alert_action_contact_us_button");


        companion object {
            fun findByActionName(actionName: String?): FoundationActions? {
                // The match is exact and case-sensitive, so "contact_us" finds nothing. A null
                // argument also returns null.
                return entries.firstOrNull { it.actionName == actionName }
            }
        }
    }

    /**
     * For example, "CONTACT_US" returns "cx_alert_action_contact_us_button". Any other action
     * returns null.
     */
    open fun findActionTitle(action: String): String? {
        return FoundationActions.findByActionName(action)?.actionTitle
    }

    companion object
}
