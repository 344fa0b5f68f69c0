/*
 * Suspending contract for consent stage configuration, taking identifiers and a locale flag.
 */
package com.lornedor.foundation.config.domain.usecases

interface GetConsentsStageConfigurationUseCase {
    suspend fun execute(params: GetConsentsStageConfigUseCaseRequestValue): Any
}
