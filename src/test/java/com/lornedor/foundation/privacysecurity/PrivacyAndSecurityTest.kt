package com.lornedor.foundation.privacysecurity

import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.common.base.LogoutHelper
import com.lornedor.foundation.common.entity.LogOutAttributes
import com.lornedor.foundation.profile.ui.ManageProfileActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Privacy and security (from the dashboard's "More"): managing the profile (a password change after the app PIN); "reset app" asks first; its switches. */
@RunWith(RobolectricTestRunner::class)
class PrivacyAndSecurityTest {

    @Test
    fun manageProfileChangesThePasswordAfterThePin() {
        val privacy = Dashboard.privacy()
        SignIn.clickText(privacy, "privacy_manage_profile")
        val manage = Dashboard.next<ManageProfileActivity>()
        SignIn.clickText(manage, "Change password") // the row's label, as shown
        SignIn.unlockWithPin(manage)
        // The identity provider gives the link of its password change.
        val user = StubServers.shared.users[0]
        waitUntil { StubServers.shared.idp.requiredActions.contains(user.id to "password-change") }
    }

    @Test
    fun manageProfileShowsTheMessageOfANewDeepLink() {
        val privacy = Dashboard.privacy()
        SignIn.clickText(privacy, "privacy_manage_profile")
        val manage = Robolectric.buildActivity(ManageProfileActivity::class.java, SignIn.nextStarted(ManageProfileActivity::class.java.name)).setup()
        // The link back from the password change reaches the screen already open.
        manage.newIntent(Intent().putExtra("host", "change-password"))
        Dashboard.waitFor(manage.get(), "password_changed")
    }

    @Test
    fun resetAppAsksFirst() {
        val screen = Dashboard.privacy()
        SignIn.clickText(screen, "privacy_reset_app")
        var sheet: View? = null
        waitUntil { sheet = screen.supportFragmentManager.findFragmentByTag("logout")?.view; sheet != null }
    }

    @Test
    fun logoutFlyoutWithoutAScreenHidesItsProgress() {
        val screen = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val shown = mutableListOf<Boolean>()
        LogoutHelper.openLogoutFlyout(screen, screen.supportFragmentManager, LogOutAttributes()) { shown += it }
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(listOf(true, false), shown)
    }

    @Test
    fun notificationSwitchLeadsToTheNotificationSettings() {
        val screen = Dashboard.privacy()
        // Notifications are on: switching them off is done in the system's settings, which the flyout opens.
        SignIn.clickText(screen, "privacy_notifications")
        SignIn.clickText(screen, "notification_enable_confirm_button")
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", SignIn.nextStarted().action)
    }
}
