package com.lornedor.onboarding.domain.usecases

internal interface GetStageConfigUseCase {
    /**
     * The result is typed Any, and workflowCode is separate from the request value's stage name.
     */
    suspend fun getStageConfig(
        token: String,
        workflowCode: String,
        requestValue: GetStageConfigUseCaseRequestValue
    ): Any
}
