/*
 * Checks how outside entry points choose a screen: ExternalRouterActivity handles view links and
 * push payloads, and DeepLinkHandlerActivity handles the app's own links. route builds the router
 * with an intent and drains the main looper so any deferred start happens. It returns the next
 * activity the shadow application recorded, or null if nothing started. open builds the link
 * handler with an ACTION_VIEW intent and returns the activity, so the test can check whether it
 * closed. Results are judged from the started intent's component, routing-action extra and data,
 * from the broadcasts sent, and from the window flags.
 */
package com.lornedor.foundation.common.router

import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.WindowManager
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.fsm.ApplicationStateMachineRouter
import com.lornedor.foundation.common.router.view.ExternalRouterActivity
import com.lornedor.foundation.data.network.entity.common.router.PushNotification
import com.lornedor.foundation.landingpage.view.DeepLinkHandlerActivity
import com.lornedor.foundation.landingpage.view.LandingPageActivity
import com.lornedor.foundation.security.root.SecurityDetectorImpl
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Links and push payloads that reach the app before anyone signed in, and the app's own deep links. */
@RunWith(RobolectricTestRunner::class)
class RoutingTest {

    private val app get() = RuntimeEnvironment.getApplication()

    private fun route(intent: Intent): Intent? {
        Robolectric.buildActivity(ExternalRouterActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idle()
        // nextStartedActivity also removes the entry it returns, so each route call sees only its
        // own launch.
        return shadowOf(app).nextStartedActivity
    }

    private fun open(link: String) = Robolectric.buildActivity(DeepLinkHandlerActivity::class.java,
        Intent(Intent.ACTION_VIEW, Uri.parse(link))).setup().get()

    @Test
    fun linksAndPushesWaitForSignIn() {
        // Without a session the matched action rides along to the sign-in (home) screen.
        val link = route(Intent(Intent.ACTION_VIEW, Uri.parse("anbesaplus://app/payment")))!!
        // Without a session, the landing page opens and carries the matched routing action in
        // KEY_ROUTING_ACTION; only the action's simple class name is compared.
        assertEquals(LandingPageActivity::class.java.name, link.component?.className)
        assertEquals("PaymentsRoutingAction", link.getSerializableExtra("KEY_ROUTING_ACTION")!!.javaClass.simpleName)

        // The push's "data" entry is a JSON object whose command picks the action;
        // card_authorizations maps to the card-authorisation action.
        val cardPush = PushNotification(mapOf("data" to """{"command":"card_authorizations"}"""), null)
        val card = route(Intent().putExtra("KEY_PUSH_NOTIFICATION", cardPush))!!
        assertEquals(LandingPageActivity::class.java.name, card.component?.className)
        assertEquals("CardAuthorizationPushRoutingAction", card.getSerializableExtra("KEY_ROUTING_ACTION")!!.javaClass.simpleName)

        // A web-authorisation push is a broadcast, whatever the session.
        val webPush = PushNotification(mapOf("data" to """{"command":"push_opt_web_authorization"}"""), null)
        assertNull(route(Intent().putExtra("KEY_PUSH_NOTIFICATION", webPush)))
        // broadcastIntents keeps every broadcast sent during the test, so any broadcast with this
        // action would pass the check.
        assertTrue(shadowOf(app).broadcastIntents.any { it.action == "com.gft.fidor.broadcastreceiver.PUSHOTP_READY" })

        // Nothing matches: nothing opens.
        assertNull(route(Intent(Intent.ACTION_VIEW, Uri.parse("anbesaplus://app/unknown"))))
    }

    @Test
    fun routerWindowIsSecureOnACompromisedDevice() {
        // The security detector is set on the configuration before the router is built; in that
        // case the router's window is expected to have FLAG_SECURE.
        ApplicationConfiguration.getInstance().setSecurityDetector(SecurityDetectorImpl(true))
        val router = Robolectric.buildActivity(ExternalRouterActivity::class.java,
            Intent(Intent.ACTION_VIEW, Uri.parse("anbesaplus://app/payment"))).setup().get()
        // The named infix and binds tighter than !=, so the flags are masked first and the result
        // is then compared with zero.
        assertTrue(router.window.attributes.flags and WindowManager.LayoutParams.FLAG_SECURE != 0)
    }

    @Test
    fun deepLinksAfterAccountChanges() {
        // forgot_pass_done leads to the landing page.
        open("anbesaplus://forgot_pass_done")
        assertEquals(LandingPageActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)

        // email-change leads to the sign-in screen from the state machine's table, with the whole
        // link, query included, passed on as the intent data.
        open("anbesaplus://email-change?done=1")
        val signIn = shadowOf(app).nextStartedActivity
        assertEquals(ApplicationStateMachineRouter.ApplicationState.SIGN_IN_ACTIVITY.getActivityClass().name, signIn.component?.className)
        assertEquals(Uri.parse("anbesaplus://email-change?done=1"), signIn.data)

        // A link the handler does not recognise closes it without starting anything.
        val other = open("anbesaplus://elsewhere")
        assertTrue(other.isFinishing)
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun forgotPasswordLinkOpensOnlyTheIdentityProvider() {
        SignIn.installBrowser()
        // The text after "?" in the link is itself a URL; it is opened only when it lies under the
        // identity provider's issuer, as this reset-credentials path does.
        val reset = StubServers.shared.idp.issuer + "/login-actions/reset-credentials"
        open("anbesaplus://forgot_pass_email_verified?$reset")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse(reset), shadowOf(app).nextStartedActivity.data)

        // A URL on any other host is refused: the handler closes and nothing starts.
        assertTrue(open("anbesaplus://forgot_pass_email_verified?https://www.example.com/").isFinishing)
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(shadowOf(app).nextStartedActivity)
    }
}
