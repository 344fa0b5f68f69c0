package com.lornedor.foundation.profile

import android.app.Activity
import android.content.Intent
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The profile of the signed-in user: who is signed in, switching to another of their access profiles, logout, contact us. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    private fun open(): Activity = Robolectric.buildActivity(FragmentHostActivity::class.java,
        Intent(RuntimeEnvironment.getApplication(), FragmentHostActivity::class.java).putExtra("reference", "profile_screen")).setup().get()

    @Test
    fun profileShowsUserAndLeadsToProfileChoice() {
        val user = SignIn.signIn().user
        val profile = open()
        waitUntil { SignIn.findText(profile.window.decorView, user.email) != null }

        // The current profile's row leads to the choice of the user's access profiles.
        SignIn.clickText(profile, "${user.givenName} ${user.familyName}")
        val select = SignIn.nextStarted("com.lornedor.foundation.sme.selectprofile.ui.SelectProfileActivity")
        assertEquals(user.customerIds.size, select.getParcelableArrayListExtra<android.os.Parcelable>("access_profile")!!.size)

        // Choosing the business profile and confirming brings a token for that customer.
        @Suppress("UNCHECKED_CAST")
        val chooser = Robolectric.buildActivity(Class.forName(select.component!!.className) as Class<Activity>, select).setup().get()
        SignIn.clickText(chooser, StubServers.shared.customers.getValue("C-2001").name)
        SignIn.clickText(chooser, "select_profile_confirm_button")
        SignIn.nextStarted(null)
        assertEquals("C-2001", SBSFoundation.auth.getClaim("customer_id"))

    }

    @Test
    fun logoutGoesBackToTheLandingPage() {
        SignIn.signIn()
        // The onboarding's settings open the profile with its logout (the banking app logs out elsewhere).
        val intent = FoundationRoutingActionIntent(LowCodeController.PACKAGE.ONBOARDING).getIntent(RuntimeEnvironment.getApplication(), "profile_screen")
        val profile = Robolectric.buildActivity(FragmentHostActivity::class.java, intent).setup().get()
        SignIn.clickText(profile, LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.ONBOARDING, "logout_button"))
        val landing = SignIn.nextStarted(LandingPageActivity::class.java.name)
        assertTrue(landing.flags and Intent.FLAG_ACTIVITY_CLEAR_TASK != 0)
    }

    @Test
    fun contactUsOffersACallToTheBank() {
        SignIn.signIn()
        val profile = open()
        // The banking app's profile shows the banking package's label.
        val contactUs = LocalizationUtils.getLocalizedString(LowCodeController.PACKAGE.BANKING, "contact_us_button")
        waitUntil { SignIn.findText(profile.window.decorView, contactUs)?.performClick() == true }
        SignIn.clickText(profile, "make_phone_call_button")
        val dial = SignIn.nextStarted(null)
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:" + SignIn.text("contact_us_phone_number"), dial.data.toString())
    }
}
