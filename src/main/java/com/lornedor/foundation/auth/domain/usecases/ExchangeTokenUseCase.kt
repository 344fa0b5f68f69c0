/*
 * Declares one suspending token exchange whose result is a nullable Any.
 */
package com.lornedor.foundation.auth.domain.usecases

interface ExchangeTokenUseCase {
    suspend fun exchangeToken(requestValue: ExchangeTokenUseCaseRequestValue): Any?
}
