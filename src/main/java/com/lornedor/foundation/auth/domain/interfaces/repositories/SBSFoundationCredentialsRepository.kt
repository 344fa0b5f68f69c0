/*
 * Exposes biometric and prompt flags plus a nullable offline token that can be cleared.
 */
package com.lornedor.foundation.auth.domain.interfaces.repositories

interface SBSFoundationCredentialsRepository {

    var isBiometricEnabled: Boolean

    var isPrompted: Boolean

    val offlineToken: String?

    fun clearOfflineToken()
}
