/*
 * Base for a project-specific ID legitimation flow. A subclass starts authentication from a parent
 * activity with either an access token or URL-based authenticator. It reports through an optional
 * callback with FINISHED, CANCEL or ERROR plus optional content. identityAuthConfig is lateinit,
 * so it must be assigned before any read, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.lornedor.onboarding.controllers

import android.app.Activity
import org.json.JSONObject

abstract class SBSOnboardingIDLegitimationAdapter {
    enum class SBSOnboardingIDLegitimationResult {
        FINISHED, CANCEL, ERROR
    }

    /**
    Used for configuring the ID legitimation and can be overwritten with specific parameters for the project.
     */
    lateinit var identityAuthConfig: IdentityAuthConfig

    /**
     * Starts the ID legitimation; implemented by the project-specific adapter.
     */
    abstract fun startIdentityAuthentication(
        digitalAccessCode: String?,
        parentActivity: Activity,
        config: JSONObject?, referenceId: String,
        authenticator: Authenticator,
        completion: ((SBSOnboardingIDLegitimationResult, content: String?) -> Unit)?
    )

    sealed class IdentityAuthConfig {
        class SdkBasedConfigurations() : IdentityAuthConfig()
        class URLBasedConfiguration(val redirectURL: String, val pollingDelay: Long) :
            IdentityAuthConfig()

        // True only for URLBasedConfiguration, the variant carrying a redirect URL and polling
        // delay; SdkBasedConfigurations returns false.
        fun isUrlBased(): Boolean {
            return this is URLBasedConfiguration
        }
    }

    sealed class Authenticator {
        /**
         * The token is private with no accessor here, so only code inside this class can read it.
         */
        class AccessToken(private val accessToken: String) : Authenticator()
        class UrlAuthenticator(
            val verificationURL: String?,
            private val redirectUrl: String?
        ) :
            Authenticator()
    }
}
