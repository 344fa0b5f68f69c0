/*
 * Takes the AccessTokenQuery out of the request value and hands it to the auth repository's
 * getClientToken. It returns the repository's result without inspecting it.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationAuthRepository

class DefaultGetClientTokenUseCase(
    private val authRepository: SBSFoundationAuthRepository
) : GetClientTokenUseCase {

    override suspend fun getClientToken(requestValue: GetClientTokenUseCaseRequestValue): Any {
        return authRepository.getClientToken(requestValue.query)
    }
}
