/*
 * Fetches a customer by uuid through the repository, passing along whether multiple subscriptions
 * are allowed.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetCustomerUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetCustomerUseCase {

    /**
     * multipleSubscriptionAllowed sits between the uuid and the workflow code in the repository
     * call, and the token comes last.
     */
    override suspend fun getCustomer(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerUseCaseRequestValue
    ) = sbsOnboardingRepository.getCustomer(
        requestValue.uuid,
        requestValue.multipleSubscriptionAllowed,
        workflowCode,
        token
    )

}
