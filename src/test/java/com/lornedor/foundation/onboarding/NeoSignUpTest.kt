package com.lornedor.foundation.onboarding

import android.app.Activity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.onboarding.view.NeoSignUpActivity
import com.lornedor.stubs.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Sign-up: the onboarding flow opens; leaving it without an account returns to the app's start. */
@RunWith(RobolectricTestRunner::class)
class NeoSignUpTest {

    @Test
    fun signUpOpensOnboardingAndCancelReturnsToStart() {
        waitUntil { ApplicationConfiguration.getInstance().launchIntent != null } // the app's start sets onboarding up
        val neo = Robolectric.buildActivity(NeoSignUpActivity::class.java).setup().get()
        val onboarding = shadowOf(neo).nextStartedActivityForResult
        assertEquals(ApplicationConfiguration.getInstance().getLaunchIntent().component, onboarding.intent.component)
        assertEquals(false, onboarding.intent.getBooleanExtra("is_additional_profile", true))

        shadowOf(neo).receiveResult(onboarding.intent, Activity.RESULT_CANCELED, null)
        waitUntil { neo.isFinishing } // it routes once the session's refresh has answered
        val start = ApplicationConfiguration.getInstance().getRouter().createStartIntent(neo, null)
        assertEquals(start.component, shadowOf(neo).nextStartedActivity.component)
    }
}
