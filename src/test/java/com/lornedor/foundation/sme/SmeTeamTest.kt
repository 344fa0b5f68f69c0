/*
 * Exercises a business team's screens against the shared stub gateway. Each test first resets the
 * signed-in customer's memberships so the user is an admin and the partner a viewer, then opens
 * the team from the dashboard's "More" menu. The tests act through shown text and button names and
 * then wait for the gateway's invitations or memberships to change, so each request the app makes
 * is checked by its effect on stub state. Invited names carry random suffixes because the shared
 * invitations list may hold entries left by other tests.
 */
package com.lornedor.foundation.sme

import android.app.Activity
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.sme.managerole.ui.ManageRoleActivity
import com.lornedor.stubs.server.FoundationGateway
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale
import java.util.UUID

/** A business team (dashboard, "More", team): its members and invitations, inviting a member with a role, changing a member's role. */
@RunWith(RobolectricTestRunner::class)
class SmeTeamTest {

    /**
     * Getters read the shared servers on each access; users[0] is the signed-in user and users[1]
     * the partner.
     */
    private val gateway get() = StubServers.shared.gateway
    private val user get() = StubServers.shared.users[0]
    private val partner get() = StubServers.shared.users[1]

    /** The signed-in user's team (the user administers it, the partner user views), as the dashboard opens it. */
    private fun team(): Activity {
        // Replaces the customer's memberships rather than merging them, so a role changed by an
        // earlier test is reset; linkedMapOf keeps the user before the partner.
        gateway.memberships[user.customerId!!] = linkedMapOf(user.id to mutableListOf("admin"), partner.id to mutableListOf("viewer"))
        return Dashboard.more("navigation_manage_team")
    }

    @Test
    fun teamListsMembersAndEndsInvitations() {
        // Adds one PENDING invitation dated far in the future and one EXPIRED invitation dated in
        // the past, and returns their guest names in that order, for example ["Guest-1a2b3c",
        // "Guest-4d5e6f"].
        val invited = listOf("PENDING", "EXPIRED").map { status ->
            ("Guest-" + UUID.randomUUID().toString().take(6)).also { name ->
                gateway.invitations.add(FoundationGateway.Invitation(UUID.randomUUID().toString(), user.customerId!!, name, "Invited",
                    listOf("viewer"), status, if (status == "PENDING") "2099-01-01" else "2020-01-01"))
            }
        }
        val team = team()
        // The partner's name appears once the team list has loaded.
        waitUntil { SignIn.findText(team.window.decorView, partner.givenName) != null }

        // A pending invitation can be cancelled, an expired one removed.
        listOf("cancel_invitation_button" to "remove_invitation_button", "remove_invitation_button" to "cancel_invitation_button")
            .zip(invited).forEach { (buttons, guest) ->
                SignIn.clickText(team, guest)
                // The pending guest must offer cancel but not remove, and the expired guest remove
                // but not cancel, as the zipped pairs list them.
                waitUntil { SignIn.shown(team, buttons.first) != null }
                assertEquals(null, SignIn.shown(team, buttons.second))
                SignIn.clickText(team, buttons.first)
                // The invitation is gone from the gateway only after the app's request is handled.
                waitUntil { gateway.invitations.none { it.firstName == guest } }
            }
    }

    @Test
    fun inviteMemberWithRole() {
        val team = team()
        SignIn.clickText(team, "invite_team_member_button")
        val invite = Dashboard.started(SignIn.nextStarted())
        // The form needs at least four fields, filled below as first name, last name, email and
        // phone.
        waitUntil { SignIn.editTexts(invite.window.decorView).size >= 4 }
        // The phone's dial code is picked for the device's country once the country list arrives (as the user sees it).
        val dialCode = SBSFoundation.getConfig(invite).countryCodeMap.getValue(Locale.getDefault().country).dialCode
        // getValue throws if the device's country is missing from the config's country map.
        waitUntil { SignIn.findText(invite.window.decorView, dialCode) != null }
        val last = "Member-" + UUID.randomUUID().toString().take(6)
        val fields = SignIn.editTexts(invite.window.decorView)
        fields[0].setText("Hana"); fields[1].setText(last); fields[2].setText("hana@example.test"); fields[3].setText("911000009")
        // The shown label "Approver" selects the role that is sent as "approver".
        SignIn.clickText(invite, "Approver")
        SignIn.clickText(invite, "send_invite_form_button")
        waitUntil { invite.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(invite).resultCode)
        // The random last name makes single find exactly this invitation.
        val sent = gateway.invitations.single { it.lastName == last }
        assertEquals(listOf("approver"), sent.roles)
        assertEquals(user.customerId, sent.customerId)
    }

    @Test
    fun memberGetsAnotherRoleOnceConfirmed() {
        val team = team()
        SignIn.clickText(team, partner.givenName)
        val role = Dashboard.next<ManageRoleActivity>()
        SignIn.clickText(role, "Approver")
        // The save asks for a confirmation first, so the click is made inside confirmAfter.
        SignIn.confirmAfter(role) { SignIn.clickText(role, "save_role_button") }
        // The list comparison requires the partner to hold exactly the one role "approver".
        waitUntil { gateway.memberships[user.customerId]!![partner.id] == listOf("approver") }
    }

    @Test
    fun roleChangeOfARemovedMemberShowsTheError() {
        val team = team()
        SignIn.clickText(team, partner.givenName)
        val role = Dashboard.next<ManageRoleActivity>()
        // Removing the partner after the role screen has opened leaves that screen acting on a
        // member the gateway no longer has, so saving fails and the error activity starts.
        gateway.memberships[user.customerId]!!.remove(partner.id) // another administrator removed the member meanwhile
        SignIn.clickText(role, "Approver")
        SignIn.clickText(role, "save_role_button")
        assertEquals("com.lornedor.foundation.common.base.SBSErrorActivity", SignIn.nextStarted().component?.className)
    }
}
