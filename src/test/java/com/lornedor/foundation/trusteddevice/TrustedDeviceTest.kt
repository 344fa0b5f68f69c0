package com.lornedor.foundation.trusteddevice

import android.app.Activity
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.data.network.entity.confirmableoperations.ConfirmableResponse
import com.lornedor.banking.application.dashboard.Dashboard
import com.lornedor.foundation.trusteddevice.ui.ManageTrustedDevicesActivity
import com.lornedor.foundation.trusteddevice.ui.UpdateTrustedDeviceActivity
import com.lornedor.stubs.server.Confirmables
import com.lornedor.stubs.server.IdentityProvider
import java.security.KeyPairGenerator
import java.security.interfaces.RSAPublicKey
import java.util.UUID
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.robolectric.Shadows.shadowOf
import com.lornedor.foundation.smsverification.ui.SMSVerificationActivity
import com.lornedor.foundation.trusteddevice.ui.SetUpTrustedDeviceActivity
import com.lornedor.stubs.server.StubServers
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * Trusted device (dashboard, "More", privacy and security, trusted devices): the device makes its key pair, uploads the public key, answers the JWE
 * challenge and asks to be enabled; the first device of a user is enabled with the SMS code. The
 * user's trusted devices are listed, renamed and removed (after the flyout's confirmation).
 */
@RunWith(RobolectricTestRunner::class)
class TrustedDeviceTest {

    private val stubs get() = StubServers.shared

    /** The trusted devices of [user], as the dashboard opens them ("More", privacy and security, trusted devices). */
    private fun devices(user: IdentityProvider.User): FragmentActivity {
        val privacy = Dashboard.privacy(user)
        SignIn.clickText(privacy, "privacy_manage_trusted_devices")
        return Dashboard.next<ManageTrustedDevicesActivity>()
    }

    @Test
    fun setUpTrustsThisDeviceWithTheSmsCode() {
        val user = StubServers.shared.users[1]
        val manage = devices(user)
        SignIn.clickText(manage, "add_trusted_device_button")
        val setUp = Dashboard.next<SetUpTrustedDeviceActivity>()
        waitUntil { SignIn.shown(setUp, "trust_device_button") != null }
        val smsBefore = stubs.confirmables.smsOutbox.size
        SignIn.clickText(setUp, "trust_device_button")
        SignIn.unlockWithPin(setUp) // a device not yet trusted asks for the app PIN before the SMS step
        val sms = Dashboard.next<SMSVerificationActivity>()
        waitUntil { stubs.confirmables.smsOutbox.size > smsBefore && SignIn.editTexts(sms.window.decorView).isNotEmpty() }
        SignIn.editTexts(sms.window.decorView).first().setText(stubs.confirmables.smsOutbox.last().code)
        SignIn.clickText(sms, "verify_otp_button")
        waitUntil { stubs.confirmables.devices.any { it.userId == user.id && it.state == "enabled" } }
        // Once trusted, the device registers its push token.
        waitUntil { stubs.gateway.pushTokens[user.id]?.get("os") == "huawei" }
    }

    @Test
    fun setUpDoesNotTrustThisDeviceWhenTheSmsFlowFails() {
        val user = StubServers.shared.users[1]
        stubs.confirmables.devices.removeIf { it.userId == user.id } // a device trusted before would get the code by push
        val manage = devices(user)
        SignIn.clickText(manage, "add_trusted_device_button")
        val setUp = Dashboard.next<SetUpTrustedDeviceActivity>()
        waitUntil { SignIn.shown(setUp, "trust_device_button") != null }
        SignIn.clickText(setUp, "trust_device_button")
        SignIn.unlockWithPin(setUp)
        val sms = Dashboard.next<SMSVerificationActivity>()
        // The server ends the action as failed, in a response body as a success has.
        val action = stubs.confirmables.actions.last().id
        sms.getViewModel().flowFailed(Gson().fromJson("""{"data":{"id":"$action","attributes":{"state":"failed"}}}""", ConfirmableResponse::class.java))
        assertFalse(SBSFoundation.hasStoredCredentials())
        waitUntil { sms.isFinishing }
    }

    @Test
    fun manageRenamesThenRemovesAnotherDevice() {
        val user = StubServers.shared.users[0]
        val key = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.generateKeyPair().public as RSAPublicKey
        val other = Confirmables.Device(UUID.randomUUID().toString(), user.id, "Old phone", "android", key, "-", "enabled")
        stubs.confirmables.devices.add(other)
        val manage = devices(user)
        SignIn.click(Dashboard.waitFor(manage, "Old phone"))
        val open = SignIn.nextStarted(UpdateTrustedDeviceActivity::class.java.name)

        val rename = Robolectric.buildActivity(UpdateTrustedDeviceActivity::class.java, open).setup().get()
        waitUntil { SignIn.editTexts(rename.window.decorView).isNotEmpty() }
        SignIn.editTexts(rename.window.decorView).first().setText("Work phone")
        SignIn.clickText(rename, "update_trusted_device_save_button")
        waitUntil { rename.isFinishing }
        assertEquals("Work phone", other.name)

        val remove = Robolectric.buildActivity(UpdateTrustedDeviceActivity::class.java, open).setup().get()
        SignIn.clickText(remove, "remove_trusted_device_button")
        SignIn.clickText(remove, "remove_trusted_device_confirm_button")
        waitUntil { remove.isFinishing }
        assertEquals(Activity.RESULT_OK, shadowOf(remove).resultCode)
        assertTrue(other !in stubs.confirmables.devices)
    }
}
