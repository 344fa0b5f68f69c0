package com.lornedor.onboarding.domain.usecases

interface CancelIDLegitimationUseCase {
    /**
     * Returns Any?, so callers must cast or type-check the result themselves.
     */
    suspend fun cancelIDLegitimation(
        token: String,
        workflowCode: String,
        requestValue: CancelIDLegitimationUseCaseRequestValue
    ): Any?
}
