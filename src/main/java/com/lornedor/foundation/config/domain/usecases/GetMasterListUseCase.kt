/*
 * Suspending contract for master list retrieval, returning an untyped Any result.
 */
package com.lornedor.foundation.config.domain.usecases

interface GetMasterListUseCase {
    suspend fun execute(requestValue: GetMasterListUseCaseRequestValue): Any
}
