/*
 * Implements the controller over a credentials repository, which keeps its values in encrypted
 * shared preferences under the file name sbsfoundation_auth, and over the androidx
 * BiometricManager. The enabled and prompted flags are read and written straight through the
 * repository. Each capability check calls canAuthenticate for strong biometrics at the moment it
 * is asked, so results follow enrollment changes.
 */
package com.lornedor.foundation.user.biometrics

import android.content.Context
import android.os.Build
import androidx.biometric.BiometricManager
import com.lornedor.foundation.auth.data.repositories.DefaultSBSFoundationCredentialsRepository
import com.lornedor.foundation.auth.data.repositories.source.local.DefaultKeyValueStorage
import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationCredentialsRepository
import com.lornedor.foundation.data.dao.sharedpreferences.EncryptSharedPreferences

class BiometricsControllerImpl(context: Context): BiometricController {

    //
    // Attributes
    //

    private val credentialsRepository: SBSFoundationCredentialsRepository
    private val biometricManager: BiometricManager

    //
    // Business
    //

    init {
        credentialsRepository = DefaultSBSFoundationCredentialsRepository(
            keyValueStorage = DefaultKeyValueStorage(
                sharedPreferences = EncryptSharedPreferences
                    .getSharedPreferences(
                        context = context,
                        fileName = "sbsfoundation_auth"
                    )
            )
        )
        biometricManager = BiometricManager.from(context)
    }

    override fun setBiometricEnabled(enabled: Boolean) {
        credentialsRepository.isBiometricEnabled = enabled
    }

    override fun isBiometricEnabled(): Boolean {
        return credentialsRepository.isBiometricEnabled
    }

    /**
     * Returns true while the user has not yet been prompted.
     */
    override fun isBiometricFirstTime(): Boolean {
        return !credentialsRepository.isPrompted
    }

    override fun setBiometricPrompted(prompted: Boolean) {
        credentialsRepository.isPrompted = (prompted)
    }

    /**
     * Returns the BiometricManager status code, such as BIOMETRIC_SUCCESS or
     * BIOMETRIC_ERROR_NONE_ENROLLED, for strong biometrics only.
     */
    override fun getAuthenticatorStatus(): Int {
        return biometricManager.canAuthenticate(
            BiometricManager.Authenticators.BIOMETRIC_STRONG
        )
    }

    override fun isBiometricSupported(): Boolean {
        val bioStatus = getAuthenticatorStatus()
        return when (bioStatus) {
            BiometricManager.BIOMETRIC_SUCCESS -> {
                true
            }

            // On API level 30 (Android R) and above, hardware with nothing enrolled still counts
            // as supported; below that it does not.
            BiometricManager.BIOMETRIC_ERROR_NONE_ENROLLED -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
                    true
                else
                    false
            }

            else -> {
                false
            }
        }
    }

    override fun isBiometricAvailable(): Boolean {
        // Unlike isBiometricSupported, this needs a usable enrolled biometric, so having nothing
        // enrolled gives false on every API level.
        return getAuthenticatorStatus() ==  BiometricManager.BIOMETRIC_SUCCESS
    }
}
