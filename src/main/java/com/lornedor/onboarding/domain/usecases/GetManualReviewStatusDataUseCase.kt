package com.lornedor.onboarding.domain.usecases

internal interface GetManualReviewStatusDataUseCase {
    /**
     * Shares GetCustomerStageDataUseCaseRequestValue with the stage data use case.
     */
    suspend fun getManualReviewStatusData(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerStageDataUseCaseRequestValue
    ): Any
}
