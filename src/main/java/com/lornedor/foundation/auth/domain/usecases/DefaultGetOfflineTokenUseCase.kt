/*
 * Reads the offline token from the credentials repository and returns it unchanged, so an absent
 * token comes back as null.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationCredentialsRepository

class DefaultGetOfflineTokenUseCase(
    private val credentialsRepository: SBSFoundationCredentialsRepository
) : GetOfflineTokenUseCase {

    override fun getOfflineToken(): String? {
        return credentialsRepository.offlineToken
    }
}
