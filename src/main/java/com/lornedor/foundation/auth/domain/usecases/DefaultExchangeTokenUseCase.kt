/*
 * Takes the AccessTokenQuery out of the request value and passes it to the auth repository's
 * exchangeToken. It returns whatever the repository returns, unchanged.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationAuthRepository

class DefaultExchangeTokenUseCase(
    private val authRepository: SBSFoundationAuthRepository
) : ExchangeTokenUseCase {

    override suspend fun exchangeToken(requestValue: ExchangeTokenUseCaseRequestValue): Any {
        return authRepository.exchangeToken(requestValue.query)
    }
}
