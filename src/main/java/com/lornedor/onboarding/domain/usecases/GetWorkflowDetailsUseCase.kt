package com.lornedor.onboarding.domain.usecases

internal interface GetWorkflowDetailsUseCase {
    /**
     * Looks up by workflowId, not by the workflowCode that the stage calls use.
     */
    suspend fun getWorkflowDetails(
        token: String,
        workflowId: String
    ): Any
}
