/*
 * Runs the sign-up entry point. On first creation it saves or clears the session from launch
 * extras, then starts either a KYC review intent or the onboarding launch intent for a result.
 * When that child returns, the session is refreshed in a coroutine if the stored access token
 * lacks digital access. Only after that is the result routed to a follow-up screen or the start
 * screen. Routing reads the access token again from ApplicationConfiguration, so the refresh has
 * to finish before routeAfterResult runs.
 */
package com.lornedor.foundation.onboarding.view

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.lifecycle.lifecycleScope
import com.lornedor.foundation.R
import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.base.SFoundationBaseActivity
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.common.navigation.utility.NavigationUtility
import com.lornedor.foundation.common.utils.SBSLogger
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import com.lornedor.foundation.user.biometrics.BiometricController
import kotlinx.coroutines.launch
import org.koin.java.KoinJavaComponent

class NeoSignUpActivity : SFoundationBaseActivity() {

    val appSessionController: AppSessionController by KoinJavaComponent.inject<AppSessionController>(AppSessionController::class.java)
    private val biometricController: BiometricController by KoinJavaComponent.inject<BiometricController>(BiometricController::class.java)

    /**
     * Does nothing when the launch intent has no extras. With extras, a session is saved only if
     * both the access and refresh tokens are present; otherwise the user is logged out. A missing
     * EXPIRES_IN reads as 0 through Bundle.getInt.
     */
    private fun handleAuthToken() {
        val intent = intent
        val bundle = intent.extras
        if (bundle != null) {
            val accessToken = bundle.getString("ACCESS_TOKEN")
            val refreshToken = bundle.getString("REFRESH_TOKEN")
            val idToken = bundle.getString("ID_TOKEN")
            val expiresIn = bundle.getInt("EXPIRES_IN")

            if (accessToken != null && refreshToken != null) {
                SBSFoundation.Auth().saveSession(
                    this,
                    BearerToken(
                        accessToken,
                        expiresIn,
                        1800,
                        refreshToken,
                        idToken
                    )
                )
            } else {
                SBSFoundation.Auth().logout { }
            }
        }
    }

    private fun openKycReview() {
        // The additional-profile flow starts when there is no KYC review extra. It also starts
        // when the extra exists but getPendingIntent returns null, because the let block then
        // yields null and the elvis branch runs.
        val kycReviewData = intent.extras?.getSerializable("extra_kyc_review_data")

        kycReviewData?.let {
            ApplicationConfiguration.getInstance().getPendingIntent()
                ?.putExtra("extra_kyc_review_data", it)
                ?.also { reviewIntent ->
                    startActivityForResult(reviewIntent, KYC_REVIEW_REQUEST_CODE)
                }
        } ?: startAdditionalProfileFlow()
    }

    /**
     * True only when all five checks hold. For example, a signed-in user cancels a flow launched
     * with is_additional_profile=true, and the result explicitly carries
     * is_additional_profile_created=false. A result without that extra does not count.
     */
    private fun shouldFinishAdditionalProfile(token: String?, resultCode: Int, data: Intent?): Boolean {
        return token?.let { SBSFoundation.Auth().hasDigitalAccess(it) } == true &&
                resultCode == RESULT_CANCELED &&
                intent?.getBooleanExtra("is_additional_profile", false) == true &&
                data?.hasExtra("is_additional_profile_created") == true &&
                data.getBooleanExtra("is_additional_profile_created", false) == false
    }

    private fun routeAfterResult(resultCode: Int, data: Intent?) {
        val token = ApplicationConfiguration.getInstance().getAccessToken()
        val isSignedIn = token?.let { SBSFoundation.Auth().hasDigitalAccess(it) } == true

        // A signed-in OK result picks a screen by process_type. Onboarding and subscription go to
        // biometric setup, and the two existing-customer types go to trusted-device setup. Any
        // other value, or no value, goes to the dashboard.
        if (isSignedIn && resultCode == RESULT_OK) {
            when (data?.getStringExtra("process_type")) {
                "onboarding" -> {
                    NavigationUtility.navigateTo(this, NavigationUtility.Screen.BIOMETRIC_ENABLE, true)
                }
                "existing_business_customer" -> {
                    NavigationUtility.navigateTo(this, NavigationUtility.Screen.SET_UP_TRUSTED_DEVICE, true)
                }
                "subscription" -> {
                    NavigationUtility.navigateTo(this, NavigationUtility.Screen.BIOMETRIC_ENABLE, true)
                }
                "retail_existing_customer" -> {
                    NavigationUtility.navigateTo(this, NavigationUtility.Screen.SET_UP_TRUSTED_DEVICE, true)
                }
                else -> {
                    NavigationUtility.navigateTo(this, NavigationUtility.Screen.BANKING_DASHBOARD)
                }
            }
        } else {
            // Here the activity closes without opening the start screen, and return skips the
            // shared finish below.
            if (shouldFinishAdditionalProfile(token, resultCode, data)) {
                finish()
                return
            }
            startDefaultScreen()
        }
        finish()
    }

    private fun startDefaultScreen() {
        val startIntent = ApplicationConfiguration.getInstance().getRouter().createStartIntent(this, null)
        startActivity(startIntent)
    }

    private fun applySecureFlag() {
        // FLAG_SECURE is set only when the security detector reports the device as not secure.
        // onCreate applies it before setContentView.
        if (!ApplicationConfiguration.getInstance().getSecurityDetector().isSecure()) {
            window.setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE)
        }
    }

    private fun startAdditionalProfileFlow() {
        try {
            // Forwards the caller's is_additional_profile flag (default false) and customer_id,
            // which shouldFinishAdditionalProfile later reads from this activity's intent. Any
            // Throwable is only logged, and no child flow is started.
            val intent = ApplicationConfiguration.getInstance().getLaunchIntent()
            intent.apply {
                putExtra(
                    "is_additional_profile",
                    getIntent().getBooleanExtra("is_additional_profile", false)
                )
                putExtra("customer_id", getIntent().getStringExtra("customer_id"))
            }
            startActivityForResult(intent, ADDITIONAL_PROFILE_REQUEST_CODE)
        } catch (e: Throwable) {
            SBSLogger.logException(tag = "Fatal in onboarding", throwable = e)
        }
    }

    /**
     * The request code is not inspected, so KYC review and additional-profile results are routed
     * the same way. A null token skips the refresh and routes directly.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val accessToken = ApplicationConfiguration.getInstance().getAccessToken()
        val notValidToken = accessToken != null && !SBSFoundation.Auth().hasDigitalAccess(accessToken)

        if (notValidToken) {
            // Refresh the session before routing
            lifecycleScope.launch {
                val result = SBSFoundation.Auth().getAccessTokenResult()
                if (result is Result.Success) {
                    // On success the new token is saved first, so routeAfterResult reads it. On
                    // failure, routing still runs with the old token.
                    result.data?.let { SBSFoundation.Auth().saveSession(this@NeoSignUpActivity.applicationContext, it) }
                }
                routeAfterResult(resultCode, data)
            }
        } else {
            routeAfterResult(resultCode, data)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applySecureFlag()
        setContentView(R.layout.activity_neo_sign_up)
        appSessionController.setDebug(false)
        handleAuthToken()
        // The child flow launches only on a fresh start, so recreating the activity does not
        // launch it a second time.
        if (savedInstanceState == null) {
            openKycReview()
        }
    }

    companion object {
        private const val KYC_REVIEW_REQUEST_CODE = 102
        private const val ADDITIONAL_PROFILE_REQUEST_CODE = 101
    }
}
