package com.lornedor.onboarding.domain.usecases

interface CancelStageUseCase {
    /**
     * The result is untyped (Any?), and callers decide how to read it.
     */
    suspend fun cancelStage(
        token: String,
        workflowCode: String,
        requestValue: CancelStageUseCaseRequestValue
    ): Any?
}
