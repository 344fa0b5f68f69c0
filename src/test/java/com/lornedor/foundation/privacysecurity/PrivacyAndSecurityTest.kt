package com.lornedor.foundation.privacysecurity

import android.view.View
import com.lornedor.foundation.consentmanagement.ui.ManageConsentActivity
import com.lornedor.foundation.privacysecurity.ui.PrivacyAndSecurityActivity
import com.lornedor.foundation.profile.ui.ManageProfileActivity
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Privacy and security: its rows open the profile and consent screens; "reset app" asks first; its switches. */
@RunWith(RobolectricTestRunner::class)
class PrivacyAndSecurityTest {

    @Test
    fun rowsOpenTheirScreensAndResetAsks() {
        val screen = Robolectric.buildActivity(PrivacyAndSecurityActivity::class.java).setup().get()
        SignIn.clickText(screen, "privacy_manage_profile")
        assertEquals(ManageProfileActivity::class.java.name, SignIn.nextStarted(null).component?.className)
        SignIn.clickText(screen, "privacy_manage_consent")
        assertEquals(ManageConsentActivity::class.java.name, SignIn.nextStarted(null).component?.className)

        SignIn.clickText(screen, "privacy_reset_app")
        var sheet: View? = null
        waitUntil { sheet = screen.supportFragmentManager.findFragmentByTag("logout")?.view; sheet != null }
    }

    @Test
    fun notificationSwitchLeadsToTheNotificationSettings() {
        val screen = Robolectric.buildActivity(PrivacyAndSecurityActivity::class.java).setup().get()
        // Notifications are on: switching them off is done in the system's settings, which the flyout opens.
        SignIn.clickText(screen, "privacy_notifications")
        SignIn.clickText(screen, "notification_enable_confirm_button")
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", SignIn.nextStarted(null).action)
    }
}
