/*
 * Stores the biometric and trusted-device prompt flags and reads or clears an offline token, all
 * through a KeyValueStorage under fixed string keys. Each read goes straight to storage, so a
 * value reflects whatever was last written there.
 */
package com.lornedor.foundation.auth.data.repositories

import com.lornedor.foundation.auth.data.repositories.source.local.KeyValueStorage
import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationCredentialsRepository

internal class DefaultSBSFoundationCredentialsRepository(
    private val keyValueStorage: KeyValueStorage,
) : SBSFoundationCredentialsRepository {

    override var isBiometricEnabled: Boolean
        get() = keyValueStorage.getBoolean("USER_ENABLED_BIOMETRIC")
        set(enable) {
            keyValueStorage.putBoolean("USER_ENABLED_BIOMETRIC", enable)
        }

    override var isPrompted: Boolean
        get() = keyValueStorage.getBoolean("ENABLE_BIOMETRIC_PROMPTED")
        set(prompted) {
            keyValueStorage.putBoolean("ENABLE_BIOMETRIC_PROMPTED", prompted)
        }

    /**
     * This class never writes the offline token; it only reads and removes it.
     */
    override val offlineToken: String?
        get() = keyValueStorage.getString("offline_token")

    override fun clearOfflineToken() {
        keyValueStorage.remove("offline_token")
    }

    fun isTrustedDevicePrompted(): Boolean {
        return keyValueStorage.getBoolean("set_trusted_device_prompted")
    }

    fun setTrustedDevicePrompted(isShown: Boolean) {
        // Both branches store the isShown value itself, whether true or false.
        if (isShown) {
            keyValueStorage.putBoolean("set_trusted_device_prompted", true)
        } else {
            keyValueStorage.putBoolean("set_trusted_device_prompted", false)
        }
    }
}
