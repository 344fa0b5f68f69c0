/*
 * Checks the More menu's contact-us screen and an empty screen built from a routing action, each
 * hosted in a FragmentHostActivity. Every test first asserts the host holds the expected fragment
 * type. It then polls the view tree for localized text, because content arrives after setup. The
 * rotation test recreates the activity before checking, so the header must come back after a
 * configuration change.
 */
package com.lornedor.banking.application.branchlocator

import com.lornedor.banking.application.banking.customer.view.settings.help.ContactUsMenuFragment
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.banking.application.banking.emptyscreen.EmptyScreenFragment
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.session.texts
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import com.lornedor.banking.application.banking.lowcode.BankingLowcodeHelper.localizeText

/** The "More" menu's contact-us screen (tapped on the dashboard) and the configurable empty screens, opened by their routing actions. */
@RunWith(RobolectricTestRunner::class)
class MoreScreensTest {
    /**
     * The Robolectric application, used as the context for building routing intents.
     */
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun contactUsMenuShowsItsScreen() {
        val host = Dashboard.more("navigation_contact_us")
        assertTrue(host.supportFragmentManager.fragments.any { it is ContactUsMenuFragment })
        // The screen's title heads it and its content (the app's contact-us screen) is listed.
        waitUntil { host.window.decorView.texts().count { it == localizeText("contact_us_title") } == 2 }
    }

    @Test
    fun emptyScreenShowsItsHeader() {
        // Builds the host straight from the routing action's intent, with no sign-in.
        val host = Robolectric.buildActivity(FragmentHostActivity::class.java,
            RoutingActionIntent.getIntent(app, "empty_screen_2")).setup().get()
        assertTrue(host.supportFragmentManager.fragments.any { it is EmptyScreenFragment })
        waitUntil { SignIn.shown(host, "empty_screen_title") != null }
    }

    @Test
    fun emptyScreenShowsItsHeaderAgainAfterRotation() {
        val controller = Robolectric.buildActivity(FragmentHostActivity::class.java,
            RoutingActionIntent.getIntent(app, "empty_screen_2")).setup()
        // recreate takes the activity through destruction and creation as a configuration change
        // does, and the fragment must be present in the new instance.
        val host = controller.recreate().get()
        assertTrue(host.supportFragmentManager.fragments.any { it is EmptyScreenFragment })
        waitUntil { SignIn.shown(host, "empty_screen_title") != null }
    }
}
