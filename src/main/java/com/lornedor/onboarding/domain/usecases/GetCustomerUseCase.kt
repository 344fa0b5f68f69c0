package com.lornedor.onboarding.domain.usecases

internal interface GetCustomerUseCase {
    /**
     * The result is typed Any, and workflowCode travels separately from the request value.
     */
    suspend fun getCustomer(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerUseCaseRequestValue
    ): Any
}
