package com.lornedor.foundation.auth.domain.interfaces.repositories

/**
 * Holds the biometric and prompt flags, plus an offline token that may be null.
 */
interface SBSFoundationCredentialsRepository {

    fun isBiometricEnabled(): Boolean

    fun isPrompted(): Boolean

    fun setBiometricEnabled(enable: Boolean)

    fun setPrompted(prompted: Boolean)

    fun getOfflineToken(): String?

    fun clearOfflineToken()
}
