package com.lornedor.foundation.common.navigation.utility

import android.app.Activity
import android.content.Context
import android.content.Intent
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.apppin.createpin.view.CreateAppPinActivity
import com.lornedor.foundation.biometrics.ui.BiometricEnableActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.data.network.entity.customer.CustomerStatus
import com.lornedor.foundation.notification.ui.EnableNotificationActivity
import com.lornedor.foundation.onboarding.view.NeoSignUpActivity
import com.lornedor.foundation.trusteddevice.ui.SetUpTrustedDeviceActivity

/**
 * Opens the screens of the sign-in chain (create PIN, biometrics, notifications, trusted device)
 * and the screens that follow it, which belong to other packages and are reached through the
 * classes and intents registered in ApplicationConfiguration.
 */
object NavigationUtility {

    const val EXTRA_IS_USER_COMING_AFTER_ONBOARDING = "isUserComingAfterOnboarding"
    const val EXTRA_DISABLE_BACK_BUTTON = "disableBackButton"

    enum class Screen {
        BIOMETRIC_ENABLE,
        SET_UP_TRUSTED_DEVICE,
        ENABLE_NOTIFICATION,
        CREATE_APP_PIN,

        /** Sign-up and KYC review (NeoSignUpActivity), or the dashboard when the user already has digital access. */
        KYC,

        /** The onboarding start intent registered as the application's launch intent. */
        USER_ONBOARDING,

        /** The activity registered as the application's login activity. */
        BANKING_DASHBOARD
    }

    /**
     * Opens [screen], passing the onboarding flag on so that the next step of the chain receives it.
     */
    @JvmStatic
    @JvmOverloads
    fun navigateTo(context: Context, screen: Screen, isUserComingAfterOnboarding: Boolean = false) {
        navigateToScreenWithDefaults(context, screen, isUserComingAfterOnboarding)
    }

    @JvmStatic
    fun navigateToScreen(context: Context, screen: Screen) {
        navigateToScreenWithDefaults(context, screen)
    }

    /**
     * Opens [screen]. The session tokens are passed only to the sign-up screen and only when
     * [includeToken] is true. [requestCode] is the customer id the onboarding works for; with
     * [forResult] and an Activity context the screen is started for a result.
     */
    @JvmStatic
    @JvmOverloads
    fun navigateToScreenWithDefaults(
        context: Context,
        screen: Screen,
        isUserComingAfterOnboarding: Boolean = false,
        includeToken: Boolean = true,
        clearTop: Boolean = false,
        forResult: Boolean = false,
        requestCode: String? = null,
        disableBackButton: Boolean = false
    ) {
        val intent = createIntent(context, screen, isUserComingAfterOnboarding, includeToken, requestCode) ?: return
        intent.putExtra(EXTRA_IS_USER_COMING_AFTER_ONBOARDING, isUserComingAfterOnboarding)
        intent.putExtra(EXTRA_DISABLE_BACK_BUTTON, disableBackButton)
        if (clearTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        }
        if (screen == Screen.BANKING_DASHBOARD) {
            // The dashboard starts a new task, so Back cannot return to the sign-in chain.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
        }
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        if (forResult && context is Activity) {
            context.startActivityForResult(intent, requestCode?.hashCode()?.and(0xFFFF) ?: 0)
        } else {
            context.startActivity(intent)
        }
    }

    private fun createIntent(
        context: Context,
        screen: Screen,
        isUserComingAfterOnboarding: Boolean,
        includeToken: Boolean,
        requestCode: String?
    ): Intent? {
        val configuration = ApplicationConfiguration.getInstance()
        return when (screen) {
            Screen.BIOMETRIC_ENABLE -> Intent(context, BiometricEnableActivity::class.java)
            Screen.SET_UP_TRUSTED_DEVICE -> Intent(context, SetUpTrustedDeviceActivity::class.java)
            Screen.ENABLE_NOTIFICATION -> Intent(context, EnableNotificationActivity::class.java)
            Screen.CREATE_APP_PIN -> Intent(context, CreateAppPinActivity::class.java)
            Screen.BANKING_DASHBOARD -> Intent(context, configuration.getLoginActivity())
            Screen.USER_ONBOARDING -> configuration.getLaunchIntent()?.let { Intent(it) }?.apply {
                putExtra("is_additional_profile", requestCode != null)
                putExtra("customer_id", requestCode)
            }
            Screen.KYC -> {
                // The configuration's "access token" is the app's digital access code ("banking"); the claim is read from the session's token.
                val status = configuration.getAccessToken()?.let { SBSFoundation.Auth().getCustomerStatus(it, SBSFoundation.bearerToken?.accessToken) }
                if (isUserComingAfterOnboarding || status == CustomerStatus.STATUS_CUSTOMER.KYC) {
                    createIntent(context, Screen.BANKING_DASHBOARD, isUserComingAfterOnboarding, includeToken, requestCode)
                        ?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                } else {
                    Intent(context, NeoSignUpActivity::class.java).apply {
                        if (includeToken) putSessionTokens(this)
                    }
                }
            }
        }
    }

    private fun putSessionTokens(intent: Intent) {
        val token = SBSFoundation.bearerToken ?: return
        intent.putExtra("ACCESS_TOKEN", token.accessToken)
        intent.putExtra("REFRESH_TOKEN", token.refreshToken)
        intent.putExtra("ID_TOKEN", token.idToken)
        intent.putExtra("EXPIRES_IN", token.expiresIn)
    }
}
