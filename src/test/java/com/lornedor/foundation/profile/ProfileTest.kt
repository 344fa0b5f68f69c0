package com.lornedor.foundation.profile

import android.app.Activity
import android.content.Intent
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The profile of the signed-in user (from the dashboard's "More"): who is signed in, switching to another of their access profiles, contact us; the menu's logout. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private val user get() = StubServers.shared.users[0]

    @Test
    fun profileShowsUserAndLeadsToProfileChoice() {
        val profile = Dashboard.more("navigation_profile")
        waitUntil { SignIn.findText(profile.window.decorView, user.email) != null }

        // The current profile's row leads to the choice of the user's access profiles.
        SignIn.clickText(profile, "${user.givenName} ${user.familyName}")
        val select = SignIn.nextStarted("com.lornedor.foundation.sme.selectprofile.ui.SelectProfileActivity")
        assertEquals(user.customerIds.size, select.getParcelableArrayListExtra<android.os.Parcelable>("access_profile")!!.size)

        // Choosing the business profile and confirming brings a token for that customer.
        val chooser: Activity = Dashboard.started(select)
        SignIn.clickText(chooser, StubServers.shared.customers.getValue("C-2001").name)
        SignIn.clickText(chooser, "select_profile_confirm_button")
        SignIn.nextStarted()
        assertEquals("C-2001", SBSFoundation.auth.getClaim("customer_id"))
    }

    @Test
    fun logoutGoesBackToTheLandingPage() {
        val landing = Dashboard.tapMore("navigation_logout")
        assertEquals(LandingPageActivity::class.java.name, landing.component?.className)
        assertTrue(landing.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun contactUsOffersACallToTheBank() {
        val profile = Dashboard.more("navigation_profile")
        SignIn.clickText(profile, "contact_us_button")
        SignIn.clickText(profile, "make_phone_call_button")
        val dial = SignIn.nextStarted()
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + SignIn.text("contact_us_phone_number"), dial.data.toString())
    }
}
