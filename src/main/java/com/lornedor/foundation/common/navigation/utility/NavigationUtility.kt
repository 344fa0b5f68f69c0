package com.lornedor.foundation.common.navigation.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.apppin.createpin.view.CreateAppPinActivity
import com.lornedor.foundation.biometrics.ui.BiometricEnableActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.notification.ui.EnableNotificationActivity
import com.lornedor.foundation.trusteddevice.ui.SetUpTrustedDeviceActivity

/**
 * Opens the screens of the sign-in and set-up flow by name.
 */
object NavigationUtility {

    const val EXTRA_IS_USER_COMING_AFTER_ONBOARDING = "isUserComingAfterOnboarding"
    const val EXTRA_DISABLE_BACK_BUTTON = "disableBackButton"
    const val EXTRA_REQUEST_CODE = "requestCode"

    enum class Screen {
        /** The onboarding (KYC) flow: the application's launch intent. */
        KYC,
        /** Onboarding of a further profile: the application's launch intent too. */
        USER_ONBOARDING,
        CREATE_APP_PIN,
        BIOMETRIC_ENABLE,
        ENABLE_NOTIFICATION,
        SET_UP_TRUSTED_DEVICE,
        /** The application's main screen once signed in. */
        BANKING_DASHBOARD,
    }

    fun navigateTo(context: Context, screen: Screen, isUserComingAfterOnboarding: Boolean = false) =
        navigateToScreenWithDefaults(context, screen, isUserComingAfterOnboarding)

    fun navigateToScreen(context: Context, screen: Screen) = navigateToScreenWithDefaults(context, screen)

    /**
     * Starts screen. Does nothing when the application has not configured the screen (no launch
     * intent for the onboarding screens, no main activity for the dashboard).
     *
     * @param includeToken passes the current session's tokens to the screen, as the onboarding flow
     * reads them (ACCESS_TOKEN, REFRESH_TOKEN, ID_TOKEN, EXPIRES_IN)
     * @param clearTop starts the screen on a cleared task
     * @param forResult starts the screen for a result when context is an activity
     * @param requestCode passed to the screen as the "requestCode" extra
     */
    fun navigateToScreenWithDefaults(
        context: Context,
        screen: Screen,
        isUserComingAfterOnboarding: Boolean = false,
        includeToken: Boolean = true,
        clearTop: Boolean = false,
        forResult: Boolean = false,
        requestCode: String? = null,
        disableBackButton: Boolean = false,
    ) {
        val intent = createIntent(context, screen) ?: return
        intent.putExtra(EXTRA_IS_USER_COMING_AFTER_ONBOARDING, isUserComingAfterOnboarding)
        intent.putExtra(EXTRA_DISABLE_BACK_BUTTON, disableBackButton)
        requestCode?.let { intent.putExtra(EXTRA_REQUEST_CODE, it) }
        if (includeToken) {
            SBSFoundation.bearerToken?.let { token ->
                intent.putExtra("ACCESS_TOKEN", token.accessToken)
                intent.putExtra("REFRESH_TOKEN", token.refreshToken)
                intent.putExtra("ID_TOKEN", token.idToken)
                intent.putExtra("EXPIRES_IN", token.expiresIn)
            }
        }
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        } else if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (forResult && context is Activity) {
            context.startActivityForResult(intent, requestCode?.hashCode() ?: 0)
        } else {
            context.startActivity(intent)
        }
    }

    fun createIntent(context: Context, screen: Screen): Intent? {
        val configuration = ApplicationConfiguration.getInstance()
        return when (screen) {
            Screen.KYC, Screen.USER_ONBOARDING -> configuration.launchIntent?.let { Intent(it) }
            Screen.CREATE_APP_PIN -> Intent(context, CreateAppPinActivity::class.java)
            Screen.BIOMETRIC_ENABLE -> Intent(context, BiometricEnableActivity::class.java)
            Screen.ENABLE_NOTIFICATION -> Intent(context, EnableNotificationActivity::class.java)
            Screen.SET_UP_TRUSTED_DEVICE -> Intent(context, SetUpTrustedDeviceActivity::class.java)
            Screen.BANKING_DASHBOARD -> configuration.loginActivity?.let { Intent(context, it) }
        }
    }
}
