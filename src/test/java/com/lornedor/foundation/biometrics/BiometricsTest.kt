/*
 * Runs the biometric offer and denial screens under Robolectric. The ShadowBiometricManager sets
 * what the device can do, and the BiometricController from Koin reports the user's choice. The
 * enrolment test plays out a round trip: with nothing enrolled, the enable tap sends the user to
 * the system enrolment settings. The shadow is then switched to a strong authenticator, and the
 * settings result is fed back to the activity. Each outcome is judged by the next started
 * activity, the controller's flags, the stored PIN or the screen's result code.
 */
package com.lornedor.foundation.biometrics

import android.app.Activity
import android.hardware.biometrics.BiometricManager
import android.provider.Settings
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.biometrics.ui.BiometricAccessDeniedActivity
import com.lornedor.foundation.biometrics.ui.BiometricEnableActivity
import com.lornedor.foundation.notification.ui.EnableNotificationActivity
import com.lornedor.foundation.user.biometrics.BiometricController
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.java.KoinJavaComponent
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager

/** Biometrics: offering biometric login after the PIN, and the screen shown when biometrics are denied. */
@RunWith(RobolectricTestRunner::class)
class BiometricsTest {

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * This is looked up on each access, so it wraps the current application's BiometricManager
     * service.
     */
    private val biometricManager get() = Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java))
    /**
     * The controller is fetched from Koin on each use rather than held in a field.
     */
    private val controller get() = KoinJavaComponent.get<BiometricController>(BiometricController::class.java)

    @Test
    fun enableWithNothingEnrolledGoesThroughEnrolmentThenNotifications() {
        biometricManager.setAuthenticatorType(BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED)
        val enable = Robolectric.buildActivity(BiometricEnableActivity::class.java).setup().get()
        waitUntil { SignIn.shown(enable, "enable_biometric_button") != null }
        // By the time the enable button shows, the screen is expected to have cleared the
        // first-time flag.
        assertFalse(controller.isBiometricFirstTime())
        SignIn.clickText(enable, "enable_biometric_button")
        val enrol = SignIn.nextStarted()
        // The started intent must be the settings enrolment action; it is kept so its result can
        // be delivered back below.
        assertEquals(Settings.ACTION_BIOMETRIC_ENROLL, enrol.action)

        // The user enrols a fingerprint in the settings and comes back.
        biometricManager.setCanAuthenticate(true)
        biometricManager.setAuthenticatorType(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        // receiveResult delivers RESULT_OK for the same intent that was started; with the new
        // capability set above, biometrics end up enabled and the notifications screen comes next.
        shadowOf(enable).receiveResult(enrol, Activity.RESULT_OK, null)
        assertTrue(controller.isBiometricEnabled())
        assertEquals(EnableNotificationActivity::class.java.name, SignIn.nextStarted().component?.className)
    }

    @Test
    fun skipGoesToNotificationsWithoutBiometrics() {
        val enable = Robolectric.buildActivity(BiometricEnableActivity::class.java).setup().get()
        // Skipping still moves on to notifications but must leave biometrics off.
        SignIn.clickText(enable, "skip_biometric_button")
        assertEquals(EnableNotificationActivity::class.java.name, SignIn.nextStarted().component?.className)
        assertFalse(controller.isBiometricEnabled())
    }

    @Test
    fun accessDeniedTriesAgainOrLogsOut() {
        SignIn.signIn()
        // again and out are separate instances, so each button is tested on a fresh screen.
        val again = Robolectric.buildActivity(BiometricAccessDeniedActivity::class.java).setup().get()
        SignIn.clickText(again, "biometric_try_again_button")
        assertEquals(Activity.RESULT_OK, shadowOf(again).resultCode)

        val out = Robolectric.buildActivity(BiometricAccessDeniedActivity::class.java).setup().get()
        SignIn.clickText(out, "biometric_logout_button")
        // Logging out reports RESULT_CANCELED, closes the screen and clears the PIN that signIn
        // stored.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(out).resultCode)
        assertTrue(out.isFinishing)
        assertNull(AppPinController(app).getPin())
    }
}
