/*
 * Creates a pending confirmable action for the signed-in user and builds a DecryptedPush from its
 * id, code and kind. It then opens AuthorisationRequestActivity with the intent that
 * AuthorizationPushAction produces, with the push attached. Tapping decline should change the
 * action's state on the server side to cancelled and then close the screen.
 */
package com.lornedor.foundation.confirmableoperations

import com.lornedor.foundation.common.configuration.router.AuthorizationPushAction
import com.lornedor.foundation.confirmableoperations.authorisationrequest.ui.AuthorisationRequestActivity
import com.lornedor.foundation.data.network.entity.confirmableoperations.DecryptedPush
import com.lornedor.stubs.server.IdentityProvider
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** A push asks the signed-in user to authorise an operation made elsewhere; the user declines it. */
@RunWith(RobolectricTestRunner::class)
class AuthorisationRequestTest {

    @Test
    fun declineCancelsTheAction() {
        val user = SignIn.signIn().user
        val session = IdentityProvider.Session(user, "web", user.customerId, Long.MAX_VALUE)
        val action = StubServers.shared.confirmables.create(session, "payment", mapOf("amount" to "25.00")) {}
        // The push copies the id, code and kind of the created action, so the screen acts on that
        // exact action.
        val push = DecryptedPush().apply { this.action = action.id; code = action.code; kind = action.kind }

        val app = RuntimeEnvironment.getApplication()
        // The intent comes from AuthorizationPushAction, and the push is added to it under
        // DECRYPTED_PUSH.
        val intent = AuthorizationPushAction().createIntent(app).putExtra("DECRYPTED_PUSH", push)
        val screen = Robolectric.buildActivity(AuthorisationRequestActivity::class.java, intent).setup().get()
        SignIn.clickText(screen, "decline_authorisation_button")
        // The test first waits for any change away from pending and then asserts the exact state,
        // so a wrong state fails as an assertion rather than a timeout.
        waitUntil { action.state != "pending" }
        assertEquals("cancelled", action.state)
        waitUntil { screen.isFinishing }
    }
}
