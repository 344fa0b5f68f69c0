/*
 * Exercises URL-based ID legitimation through the adapter registered with Onboarding. start calls
 * the adapter with a DemoActivity parent and a UrlAuthenticator, collecting every result callback
 * in order. openTab checks the intent the adapter started, builds the custom-tab activity from it
 * and checks that the tab launched the verify URL. The tests then deliver the redirect deep link,
 * bring the tab back without a redirect, or pass no URL, and compare the collected results.
 */
package com.lornedor.dbs.app.legitimation

import android.content.Intent
import android.net.Uri
import com.lornedor.dbs.app.custom.demoui.DemoActivity
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter.Authenticator
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult.CANCEL
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult.ERROR
import com.lornedor.onboarding.controllers.SBSOnboardingIDLegitimationAdapter.SBSOnboardingIDLegitimationResult.FINISHED
import com.lornedor.onboarding.ui.idlegitimation.SBSOnboardingIDLegitimationActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * ID legitimation by URL: the app's adapter opens the verification page in a custom tab; the
 * page's redirect (a deep link) reports the result to onboarding and returns to its screen.
 */
@RunWith(RobolectricTestRunner::class)
class UrlBasedLegitimationTest {

    private val app = RuntimeEnvironment.getApplication()
    /**
     * Every result the adapter reports, in order, so a duplicate report or a missing one shows up
     * in the final comparison.
     */
    private val results = mutableListOf<SBSOnboardingIDLegitimationResult>()
    private val verifyUrl = "https://www.stub.test/verify?reference=ref-1"

    /**
     * Each call reports through the same callback, so results accumulate across calls within one
     * test.
     */
    private fun start(url: String?) {
        val parent = Robolectric.buildActivity(DemoActivity::class.java).setup().get()
        Onboarding.idLegitimationAdapter!!.startIdentityAuthentication(null, parent, null, "ref-1",
            Authenticator.UrlAuthenticator(url, "example.samplelender.app://id_legitimation_response")) { r, _ -> results += r }
    }

    /**
     * The first started intent must carry the verify URL as the "url" extra. After setup, the
     * tab's own started intent must have that URL as its data.
     */
    private fun openTab() = Robolectric.buildActivity(IdLegitimationChromeCustomTabActivity::class.java,
        shadowOf(app).nextStartedActivity.also { assertEquals(verifyUrl, it.getStringExtra("url")) }).setup()
        .also { assertEquals(Uri.parse(verifyUrl), shadowOf(app).nextStartedActivity.data) }

    @Test
    fun redirectFinishesAndReturnsToOnboarding() {
        start(verifyUrl)
        val tab = openTab()

        val redirect = Intent(Intent.ACTION_VIEW, Uri.parse("example.samplelender.app://id_legitimation_response?status=done"))
        // single() fails unless exactly one activity in the manifest handles the redirect scheme
        // and path.
        assertEquals(IdLegitimationRedirectActivity::class.java.name,
            app.packageManager.queryIntentActivities(redirect, 0).single().activityInfo.name)
        val redirected = Robolectric.buildActivity(IdLegitimationRedirectActivity::class.java, redirect).setup().get()
        // The redirect activity returns to the onboarding legitimation screen and finishes itself.
        assertEquals(SBSOnboardingIDLegitimationActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
        assertTrue(redirected.isFinishing)

        tab.pause().resume() // back from the tab after the redirect: no second report
        // The redirect reports FINISHED once; the tab's resume after it adds nothing.
        assertEquals(listOf(FINISHED), results)
    }

    @Test
    fun aNewVerificationAfterARedirectOpensTheTabAgain() {
        start(verifyUrl)
        openTab()
        Robolectric.buildActivity(IdLegitimationRedirectActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("example.samplelender.app://id_legitimation_response?status=done"))).setup()
        assertEquals(SBSOnboardingIDLegitimationActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // After a completed redirect, a new start must launch the tab again; openTab fails if no
        // activity was started.
        start(verifyUrl)
        openTab()
    }

    @Test
    fun closedTabCancelsAndMissingUrlFails() {
        start(verifyUrl)
        val tab = openTab()
        // Resuming the tab without a redirect counts as the customer closing it; it reports CANCEL
        // and finishes.
        tab.pause().resume()
        assertTrue(tab.get().isFinishing)

        // A null URL cannot open a tab and reports ERROR instead.
        start(null)
        assertEquals(listOf(CANCEL, ERROR), results)
    }
}
