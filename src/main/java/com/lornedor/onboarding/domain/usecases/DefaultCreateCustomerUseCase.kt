/*
 * Creates a customer by passing the request's stage data, the workflow code and the token straight
 * to the repository.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

/**
 * This class is the use case for creating a customer
 */
class DefaultCreateCustomerUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : CreateCustomerUseCase {

    /**
     * The repository call's inferred return type must fit the Result<JSONObject> declared by the
     * interface for this override to compile.
     */
    override suspend fun createCustomer(
        token: String,
        workflowCode: String,
        requestValue: CreateCustomerUseCaseRequestValue
    ) = sbsOnboardingRepository.createCustomer(
        requestValue.stageData,
        workflowCode,
        token
    )
}
