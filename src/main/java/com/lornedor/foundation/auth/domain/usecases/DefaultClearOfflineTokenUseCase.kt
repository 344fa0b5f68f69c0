/*
 * Clears the offline token by passing the call straight to the credentials repository, with no
 * checks or logic of its own.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationCredentialsRepository

class DefaultClearOfflineTokenUseCase(
    private val credentialsRepository: SBSFoundationCredentialsRepository
) : ClearOfflineTokenUseCase {

    override fun clearOfflineToken() {
        credentialsRepository.clearOfflineToken()
    }
}
