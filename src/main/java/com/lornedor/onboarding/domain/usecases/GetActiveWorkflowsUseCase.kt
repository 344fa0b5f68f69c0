package com.lornedor.onboarding.domain.usecases

internal interface GetActiveWorkflowsUseCase {
    /**
     * Takes four plain String parameters, so callers should use named arguments to avoid swapping
     * them.
     */
    suspend fun getActiveWorkflows(
        token: String,
        digitalAccessCode: String,
        uniqueWorkflowCode: String,
        processType: String
    ): Any
}
