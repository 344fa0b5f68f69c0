/*
 * Takes the LogoutUserQuery out of the request value and passes it to the auth repository's
 * logoutUser. It returns the repository's result unchanged.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationAuthRepository

class DefaultLogoutUserUseCase(
    private val authRepository: SBSFoundationAuthRepository
) : LogoutUserUseCase {

    override suspend fun logoutUser(requestValue: LogoutUserUseCaseRequestValue): Any {
        return authRepository.logoutUser(requestValue.query)
    }
}
