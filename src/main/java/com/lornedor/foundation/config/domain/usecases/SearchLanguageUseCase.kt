/*
 * Suspending contract for language configuration search, returning an untyped Any result.
 */
package com.lornedor.foundation.config.domain.usecases

interface SearchLanguageUseCase {
    suspend fun execute(requestValue: SearchLanguageUseCaseRequestValue): Any
}
