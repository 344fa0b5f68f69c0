package com.lornedor.foundation.consentmanagement

import android.view.View
import com.lornedor.foundation.consentmanagement.ui.ManageConsentActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** Managing consents: a consent's switch changes what the bank holds of the user's consent. */
@RunWith(RobolectricTestRunner::class)
class ManageConsentTest {

    @Test
    fun switchingAConsentReachesTheBank() {
        val user = SignIn.signIn().user
        val held = { StubServers.shared.gateway.userConsents[user.id]?.get("marketing") == true }
        val before = held()
        val screen = Robolectric.buildActivity(ManageConsentActivity::class.java).setup().get()
        var row: View? = null
        waitUntil { row = SignIn.findText(screen.window.decorView, "Marketing messages"); row != null }
        while (!row!!.isClickable) row = row!!.parent as View
        row!!.performClick()
        waitUntil { StubServers.shared.gateway.userConsents[user.id]?.containsKey("marketing") == true && held() != before }
    }
}
