/*
 * Signs in and creates an open confirmable action for the user in StubServers.shared's
 * confirmables store, under a web session. It then opens the pending-authorisation screen through
 * the FOUNDATION routing intent, passing that action's id. The tests advance the main looper's
 * clock with idleFor, so the screen's delayed polls fire without real waiting, and they change the
 * action's state from the test side. They read the ConfirmableResponse the screen returns under
 * "authentication_result". waitingFor returns once the cancel button shows, so each test begins
 * with the screen already waiting.
 */
package com.lornedor.foundation.confirmableoperations

import android.app.Activity
import android.os.Looper
import com.lornedor.foundation.confirmableoperations.authorisationpending.ui.AuthorisationPendingActivity
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.lowcode.utility.FoundationRoutingActionIntent
import com.lornedor.stubs.server.Confirmables
import com.lornedor.stubs.server.IdentityProvider
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/**
 * A confirmation on a device that can't confirm it: the screen waits while the action is open,
 * polling the gateway, and ends when the action is approved on the trusted device, after five
 * minutes, or when the user cancels.
 */
@RunWith(RobolectricTestRunner::class)
class AuthorisationPendingTest {

    private fun waitingFor(): Pair<Confirmables.Action, Activity> {
        val user = SignIn.signIn().user
        val action = StubServers.shared.confirmables.create(IdentityProvider.Session(user, "web", user.customerId, Long.MAX_VALUE),
            "payment", mapOf("amount" to "25.00")) {}
        // The screen is reached by its routing name "pending_authorisation", and
        // confirmable_action_id tells it which action to watch.
        val intent = FoundationRoutingActionIntent(LowCodeController.PACKAGE.FOUNDATION)
            .getIntent(RuntimeEnvironment.getApplication(), "pending_authorisation")!!.putExtra("confirmable_action_id", action.id)
        val screen = Robolectric.buildActivity(AuthorisationPendingActivity::class.java, intent).setup().get()
        waitUntil { SignIn.shown(screen, "cancel_authorisation_request_button") != null }
        return action to screen
    }

    @Test
    fun endsWhenApprovedOnTheTrustedDevice() {
        val (action, screen) = waitingFor()
        // Twenty simulated seconds, a short real sleep and a further idle let the polls come back;
        // while the action is still open, the screen must stay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        Thread.sleep(500); shadowOf(Looper.getMainLooper()).idle()
        assertFalse(screen.isFinishing)

        // The action is marked completed on the server side, and the next poll should pick that
        // up.
        action.state = "completed"
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20))
        waitUntil { screen.isFinishing }
        // Approval ends the screen with RESULT_OK and a response whose state is "completed".
        assertEquals(Activity.RESULT_OK, shadowOf(screen).resultCode)
        val result = shadowOf(screen).resultIntent.getSerializableExtra("authentication_result") as ConfirmableResponse
        assertEquals("completed", result.data?.attributes?.state)
    }

    @Test
    fun givesUpAfterFiveMinutes() {
        val (_, screen) = waitingFor()
        // One second past five minutes of simulated time passes the screen's limit, after which it
        // returns a response with the state "expired".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(5).plusSeconds(1))
        waitUntil { screen.isFinishing }
        val result = shadowOf(screen).resultIntent.getSerializableExtra("authentication_result") as ConfirmableResponse
        assertEquals("expired", result.data?.attributes?.state)
    }

    @Test
    fun cancelEndsTheAction() {
        val (action, screen) = waitingFor()
        // Cancelling must mark the action cancelled on the server and close the screen; the wait
        // ends only when both hold.
        SignIn.clickText(screen, "cancel_authorisation_request_button")
        waitUntil { action.state == "cancelled" && screen.isFinishing }
    }
}
