/*
 * Calls NavigationUtility.navigateTo with the application context and reads each resulting launch
 * through SignIn.nextStarted. setUp gives the ApplicationConfiguration instance the context before
 * any navigation happens. The first test walks the four screens of the sign-in chain. For each
 * screen it checks the target class and that the after-onboarding flag was copied into the intent.
 */
package com.lornedor.foundation.common.navigation.utility

import android.app.Application
import com.lornedor.foundation.apppin.createpin.view.CreateAppPinActivity
import com.lornedor.foundation.biometrics.ui.BiometricEnableActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.notification.ui.EnableNotificationActivity
import com.lornedor.foundation.trusteddevice.ui.SetUpTrustedDeviceActivity
import com.lornedor.stubs.session.SignIn
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The sign-in chain: each step opens the next foundation screen and passes the onboarding flag on.
 */
@RunWith(RobolectricTestRunner::class)
class NavigationUtilityTest {

    private lateinit var application: Application

    @Before
    fun setUp() {
        application = RuntimeEnvironment.getApplication()
        ApplicationConfiguration.getInstance().setContext(application)
    }

    @Test
    fun signInChainScreensOpenTheirActivities() {
        val expected = mapOf(
            NavigationUtility.Screen.CREATE_APP_PIN to CreateAppPinActivity::class.java,
            NavigationUtility.Screen.BIOMETRIC_ENABLE to BiometricEnableActivity::class.java,
            NavigationUtility.Screen.ENABLE_NOTIFICATION to EnableNotificationActivity::class.java,
            NavigationUtility.Screen.SET_UP_TRUSTED_DEVICE to SetUpTrustedDeviceActivity::class.java
        )
        for ((screen, activity) in expected) {
            // Passing true makes the check below meaningful: it reads the extra with a default of
            // false, so a missing extra would fail.
            NavigationUtility.navigateTo(application, screen, isUserComingAfterOnboarding = true)
            val intent = SignIn.nextStarted()
            assertEquals(activity.name, intent.component?.className)
            assertTrue(intent.getBooleanExtra(NavigationUtility.EXTRA_IS_USER_COMING_AFTER_ONBOARDING, false))
        }
    }

    @Test
    fun kycOpensTheDashboardForASignedInCustomerWithDigitalAccess() {
        // For a signed-in user, the KYC screen leads to whichever activity the configuration names
        // as the login activity; the test compares against that class rather than a fixed one.
        SignIn.signIn()
        NavigationUtility.navigateTo(application, NavigationUtility.Screen.KYC)
        assertEquals(ApplicationConfiguration.getInstance().getLoginActivity().name, SignIn.nextStarted().component?.className)
    }
}
