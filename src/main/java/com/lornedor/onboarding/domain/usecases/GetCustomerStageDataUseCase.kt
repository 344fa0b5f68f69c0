package com.lornedor.onboarding.domain.usecases

internal interface GetCustomerStageDataUseCase {
    /**
     * workflowCode is passed separately from the stage name and uuid in the request value.
     */
    suspend fun getCustomerStageData(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerStageDataUseCaseRequestValue
    ): Any
}
