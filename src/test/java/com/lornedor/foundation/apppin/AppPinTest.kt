/*
 * Drives the app-PIN screens in Robolectric and judges each outcome from shared state: the PIN
 * held by AppPinController, the activity the shadow application records as started next, and each
 * screen's result code. createPin builds CreateAppPinActivity, types the digits, taps save and
 * drains the main looper, so the save and any navigation have run before the caller asserts. The
 * unlock tests first call SignIn.signIn, so a session and a stored PIN exist. storedPin builds a
 * new controller on each call, so it reads whatever the screens last wrote.
 */
package com.lornedor.foundation.apppin

import android.app.Activity
import android.content.Intent
import android.os.Looper
import com.lornedor.foundation.apppin.createpin.view.CreateAppPinActivity
import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.apppin.unlockapppin.view.UnlockAppPinActivity
import com.lornedor.foundation.biometrics.ui.BiometricEnableActivity
import com.lornedor.foundation.common.base.SBSErrorActivity
import com.lornedor.foundation.common.fsm.ApplicationStateMachineRouter
import com.lornedor.stubs.session.SignIn
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** App PIN: creating it (validated, stored) and unlocking with it (unlock, sensitive action, lockout, forgot PIN). */
@RunWith(RobolectricTestRunner::class)
class AppPinTest {

    /**
     * This getter runs on each access, so it returns the current Robolectric application rather
     * than one captured before setup.
     */
    private val app get() = RuntimeEnvironment.getApplication()
    private fun storedPin() = AppPinController(app).getPin()

    /**
     * rows holds every digit typed, in order; the mismatch case passes two six-digit parts, one
     * for each row.
     */
    private fun createPin(rows: String): Activity {
        val activity = Robolectric.buildActivity(CreateAppPinActivity::class.java).setup().get()
        SignIn.enterPin(activity, rows)
        SignIn.clickText(activity, "save_pin_button")
        // Idling the main looper lets work posted by the save tap finish, so the stored PIN and
        // the started activity are in place when the caller checks them.
        shadowOf(Looper.getMainLooper()).idle()
        return activity
    }

    @Test
    fun createPinValidatesThenStores() {
        // The two rows differ: refused with the mismatch message, nothing stored, no next screen.
        val mismatch = createPin("246813" + "246831")
        assertNotNull(SignIn.shown(mismatch, "app_pin_do_not_match"))
        // An ascending run is refused by the pattern rule.
        val pattern = createPin("123456")
        assertNotNull(SignIn.shown(pattern, "app_pin_pattern_error"))
        // Neither refused attempt may store a PIN or start a screen; nextStartedActivity also
        // takes the entry off the queue, so the later check sees only the launch from the valid
        // save.
        assertNull(storedPin())
        assertNull(shadowOf(app).nextStartedActivity)

        // SignIn.PIN passes both rules; after the save it is stored as typed, and the flow moves
        // on to the biometric offer.
        createPin(SignIn.PIN)
        assertEquals(SignIn.PIN, storedPin())
        assertEquals(BiometricEnableActivity::class.java.name, shadowOf(app).nextStartedActivity.component?.className)
    }

    @Test
    fun unlockWithThePinAndForSensitiveActions() {
        // The unlock runs once without SENSITIVE_ACTION_KEY set and once with it set; in both
        // cases, entering the signed-in PIN must close the screen with RESULT_OK.
        SignIn.signIn()
        for (sensitive in listOf(false, true)) {
            val intent = Intent(app, UnlockAppPinActivity::class.java).putExtra(UnlockAppPinActivity.SENSITIVE_ACTION_KEY, sensitive)
            val unlock = Robolectric.buildActivity(UnlockAppPinActivity::class.java, intent).setup().get()
            SignIn.enterPin(unlock, SignIn.PIN)
            // The test polls for finishing rather than asserting it at once, so it does not depend
            // on the screen closing inside enterPin.
            waitUntil { unlock.isFinishing }
            assertEquals(Activity.RESULT_OK, shadowOf(unlock).resultCode)
        }
    }

    @Test
    fun threeWrongPinsLogOut() {
        SignIn.signIn()
        val unlock = Robolectric.buildActivity(UnlockAppPinActivity::class.java).setup().get()
        // left is the number of tries the message should report: 2 after the first wrong PIN and 1
        // after the second, so the third wrong entry triggers the lockout.
        for (left in listOf(2, 1)) {
            SignIn.enterPin(unlock, "975318")
            assertNotNull(SignIn.shown(unlock, "incorrect_pin", left.toString()))
        }
        // Two failures must leave the stored PIN untouched.
        assertEquals(SignIn.PIN, storedPin())
        SignIn.enterPin(unlock, "975318")
        // The looper is drained so the work from the third failure has run before the test checks
        // that the PIN is cleared and the error screen has started.
        shadowOf(Looper.getMainLooper()).idle()
        assertNull(storedPin())
        assertEquals(SBSErrorActivity::class.java.name, SignIn.nextStarted().component?.className)
        // Either outcome counts as not unlocked: the screen stays open, or it closes with a result
        // other than RESULT_OK.
        assertTrue(!unlock.isFinishing || shadowOf(unlock).resultCode != Activity.RESULT_OK)
    }

    @Test
    fun forgotPinLogsOutAfterConfirming() {
        SignIn.signIn()
        val unlock = Robolectric.buildActivity(UnlockAppPinActivity::class.java).setup().get()
        // Forgot PIN needs the confirmation tap as well; the expected target is the class the
        // state machine lists for SIGN_IN_ACTIVITY, not a fixed class.
        SignIn.clickText(unlock, "forgot_pin")
        SignIn.clickText(unlock, "logout_confirm_button")
        val signInScreen = ApplicationStateMachineRouter.ApplicationState.SIGN_IN_ACTIVITY.activityClass
        assertEquals(signInScreen.name, SignIn.nextStarted().component?.className)
    }
}
