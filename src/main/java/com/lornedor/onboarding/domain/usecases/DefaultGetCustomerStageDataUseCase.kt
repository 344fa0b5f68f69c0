/*
 * Reads a customer's stored data for one stage by forwarding the uuid, the stage name, the
 * workflow code and the token to the repository.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetCustomerStageDataUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetCustomerStageDataUseCase {

    /**
     * The manual review status use case reuses this same request value type.
     */
    override suspend fun getCustomerStageData(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerStageDataUseCaseRequestValue
    ) = sbsOnboardingRepository.getCustomerStageData(
        requestValue.uuid,
        requestValue.stageName,
        workflowCode,
        token
    )

}
