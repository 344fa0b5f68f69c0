/*
 * Takes the AccessTokenQuery out of the request value and forwards it to the auth repository's
 * refreshToken. It returns whatever the repository produces, without checking it.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationAuthRepository

class DefaultRefreshTokenUseCase(
    private val authRepository: SBSFoundationAuthRepository
) : RefreshTokenUseCase {

    override suspend fun refreshToken(requestValue: RefreshTokenUseCaseRequestValue): Any {
        return authRepository.refreshToken(requestValue.query)
    }
}
