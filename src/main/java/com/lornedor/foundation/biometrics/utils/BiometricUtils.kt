package com.lornedor.foundation.biometrics.utils

import android.os.Build
import androidx.biometric.BiometricManager
import androidx.biometric.BiometricPrompt
import com.lornedor.foundation.common.utils.ui.LocalizationUtils
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.java.KoinJavaComponent

/**
 * A utility object for handling biometric authentication prompts.
 *
 * This object provides methods to build and configure `BiometricPrompt.PromptInfo`
 * based on the biometric authentication availability and fallback support.
 */

internal object BiometricUtils {
    /**
     * The controller is looked up in Koin on first use, not when this object is created, and only
     * applyStrongAuthenticators reads it. Koin therefore only has to be ready by the first
     * fallback prompt on Android R and newer.
     */
    private val biometricControllerLazy = KoinJavaComponent.inject<BiometricController>(BiometricController::class.java)
    private val biometricController: BiometricController by biometricControllerLazy

    /**
     * Builds and returns a `BiometricPrompt.PromptInfo` object with the appropriate
     * biometric authentication settings.
     *
     * @param isFallbackSupported A flag indicating whether a fallback authentication method
     * (such as device credentials) is supported.
     * @param fallbackTranslation The translation key for the negative button when fallback
     * is not supported.
     * @return A configured `BiometricPrompt.PromptInfo` instance.
     */
    fun buildPromptInfo(
        isFallbackSupported: Boolean = false,
        fallbackTranslation: String = "biometric_prompt_cancel"
    ): BiometricPrompt.PromptInfo {

        // Every branch starts from the same title and subtitle. The branches only add the allowed
        // authenticators and, when there is no fallback, the negative button.
        val promptBuilder = createPromptBuilder()

        // With no fallback only strong biometrics are allowed. androidx.biometric requires a
        // negative button text whenever device credential is not among the allowed authenticators.
        if (!isFallbackSupported) {
            // no fallback supported: regular biometric prompt
            promptBuilder
                .setNegativeButtonText(
                    LocalizationUtils.getLocalizedString(
                        LowCodeController.PACKAGE.FOUNDATION,
                        fallbackTranslation
                    )
                )
                .setAllowedAuthenticators(BiometricManager.Authenticators.BIOMETRIC_STRONG)
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android R and newer
            // biometric authentication with fallback to device credentials
            applyStrongAuthenticators(promptBuilder)
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            // Android Q
            applyDeviceCredential(promptBuilder)
        }

        // build() checks the collected settings, so the branches above must leave a combination
        // androidx.biometric accepts.
        return promptBuilder.build()
    }

    /**
     * Creates and initializes a `BiometricPrompt.PromptInfo.Builder` with common
     * prompt configurations such as title and subtitle.
     *
     * @return A `BiometricPrompt.PromptInfo.Builder` instance.
     */
    private fun createPromptBuilder(): BiometricPrompt.PromptInfo.Builder {
        return BiometricPrompt.PromptInfo.Builder()
            .setTitle(
                LocalizationUtils.getLocalizedString(
                    LowCodeController.PACKAGE.FOUNDATION,
                    "biometric_prompt_title",
                )
            )
            .setSubtitle(
                LocalizationUtils.getLocalizedString(
                    LowCodeController.PACKAGE.FOUNDATION,
                    "biometric_prompt_subtitle",
                )
            )
    }

    /**
     * Configures biometric authentication settings for Android R+,
     * allowing strong biometric authentication with device credentials as fallback
     * when biometrics are available and enabled, otherwise device credentials only.
     *
     * @param promptBuilder The `BiometricPrompt.PromptInfo.Builder` instance to configure.
     */
    private fun applyStrongAuthenticators(promptBuilder: BiometricPrompt.PromptInfo.Builder) {
        // Strong biometrics are offered only when biometrics are both available and enabled. If
        // either check fails, the user is asked for the device credential alone.
        if (biometricController.isBiometricAvailable() && biometricController.isBiometricEnabled()) {
            promptBuilder
                .setAllowedAuthenticators(
                    BiometricManager.Authenticators.BIOMETRIC_STRONG or
                            BiometricManager.Authenticators.DEVICE_CREDENTIAL
                )
        } else {
            promptBuilder
                .setAllowedAuthenticators(BiometricManager.Authenticators.DEVICE_CREDENTIAL)
        }
    }

    /**
     * Configures biometric authentication settings for Android Q,
     * allowing weak biometric authentication and device credentials.
     *
     * @param promptBuilder The `BiometricPrompt.PromptInfo.Builder` instance to configure.
     */
    private fun applyDeviceCredential(promptBuilder: BiometricPrompt.PromptInfo.Builder) {
        // On Q, androidx.biometric does not support BIOMETRIC_STRONG combined with
        // DEVICE_CREDENTIAL, so the weak class is paired with the credential. No negative button
        // is set because the credential option stands in for it.
        promptBuilder
            .setAllowedAuthenticators(
                BiometricManager.Authenticators.BIOMETRIC_WEAK or
                        BiometricManager.Authenticators.DEVICE_CREDENTIAL
            )
    }
}
