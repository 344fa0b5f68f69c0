package com.lornedor.foundation.sme

import android.app.Activity
import android.content.Intent
import android.view.View
import com.lornedor.foundation.common.base.FragmentHostActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.util.UUID

/** A business team: the signed-in user invites a member with a role. */
@RunWith(RobolectricTestRunner::class)
class SmeTeamTest {

    private fun click(activity: Activity, text: String) {
        var view: View? = null
        waitUntil { view = SignIn.findText(activity.window.decorView, text); view != null }
        while (view != null && !view!!.isClickable) view = view!!.parent as? View
        view!!.performClick()
    }

    @Test
    fun inviteMemberWithRole() {
        val user = SignIn.signIn().user
        val app = RuntimeEnvironment.getApplication()
        val invite = Robolectric.buildActivity(FragmentHostActivity::class.java,
            Intent(app, FragmentHostActivity::class.java).putExtra("reference", "invite_member")).setup().get()
        waitUntil { SignIn.editTexts(invite.window.decorView).size >= 4 }
        val last = "Member-" + UUID.randomUUID().toString().take(6)
        val fields = SignIn.editTexts(invite.window.decorView)
        fields[0].setText("Hana"); fields[1].setText(last); fields[2].setText("hana@example.test"); fields[3].setText("911000009")
        click(invite, "Approver")
        click(invite, SignIn.text("send_invite_form_button"))
        waitUntil { invite.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(invite).resultCode)
        val sent = StubServers.shared.gateway.invitations.single { it.lastName == last }
        assertEquals(listOf("approver"), sent.roles)
        assertEquals(user.customerId, sent.customerId)
    }
}
