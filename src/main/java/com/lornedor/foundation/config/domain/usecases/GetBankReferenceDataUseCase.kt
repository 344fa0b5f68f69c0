/*
 * Suspending contract for bank reference data lookups, returning an untyped Any result.
 */
package com.lornedor.foundation.config.domain.usecases

interface GetBankReferenceDataUseCase {
    suspend fun execute(requestValue: GetBankReferenceDataUseCaseRequestValue): Any
}
