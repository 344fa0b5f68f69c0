/*
 * Declares biometric settings and checks: stored flags for whether biometrics is enabled and
 * whether the user was already prompted, plus device capability queries and the raw authenticator
 * status code.
 */
package com.lornedor.foundation.user.biometrics

interface BiometricController {

    companion object {
        private const val keyBiometricEnabled = "KEY_BIOMETRIC_ENABLED"
        private const val keyBiometricFirstTime = "KEY_BIOMETRIC_FIRST_TIME"
    }

    fun setBiometricEnabled(enabled: Boolean)
    fun isBiometricEnabled(): Boolean
    fun isBiometricFirstTime(): Boolean
    fun setBiometricPrompted(prompted: Boolean)

    fun isBiometricSupported() : Boolean
    fun isBiometricAvailable(): Boolean
    fun getAuthenticatorStatus(): Int
}
