/*
 * Declares one suspending token refresh that returns a nullable result of type Any.
 */
package com.lornedor.foundation.auth.domain.usecases

interface RefreshTokenUseCase {
    suspend fun refreshToken(requestValue: RefreshTokenUseCaseRequestValue): Any?
}
