package com.lornedor.onboarding.domain.usecases

interface CreateCustomerUseCase {
    /**
     * Returns Any?, so no concrete result type is promised to callers.
     */
    suspend fun createCustomer(token: String, workflowCode: String, requestValue: CreateCustomerUseCaseRequestValue): Any?
}
