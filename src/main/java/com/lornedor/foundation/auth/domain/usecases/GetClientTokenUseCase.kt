/*
 * Declares one suspending client token request that returns a nullable, untyped result.
 */
package com.lornedor.foundation.auth.domain.usecases

interface GetClientTokenUseCase {
    suspend fun getClientToken(requestValue: GetClientTokenUseCaseRequestValue): Any?
}
