/*
 * Opens consent management from the dashboard's privacy screen, taps the "Marketing messages" row
 * and waits for the stub gateway's stored consents for the first stub user to change.
 */
package com.lornedor.foundation.consentmanagement

import android.view.View
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Managing consents (dashboard, "More", privacy and security): a consent's switch changes what the bank holds of the user's consent. */
@RunWith(RobolectricTestRunner::class)
class ManageConsentTest {

    @Test
    fun switchingAConsentReachesTheBank() {
        val user = StubServers.shared.users[0]
        val privacy = Dashboard.privacy()
        // Reads the stored "marketing" consent for this user; a missing entry counts as false.
        val held = { StubServers.shared.gateway.userConsents[user.id]?.get("marketing") == true }
        val before = held()
        SignIn.clickText(privacy, "privacy_manage_consent")
        val screen = Dashboard.started(SignIn.nextStarted())
        var row: View? = null
        waitUntil { row = SignIn.findText(screen.window.decorView, "Marketing messages"); row != null }
        SignIn.click(row!!)
        // The wait needs both conditions: the key must now exist, and its value must differ from
        // `before`. A tap that stored nothing, or stored the same value, does not satisfy it.
        waitUntil { StubServers.shared.gateway.userConsents[user.id]?.containsKey("marketing") == true && held() != before }
    }
}
