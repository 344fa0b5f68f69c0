/*
 * Suspending contract for theme configuration search, returning an untyped Any result.
 */
package com.lornedor.foundation.config.domain.usecases

interface SearchThemeUseCase {
    suspend fun execute(requestValue: SearchThemeUseCaseRequestValue): Any
}
