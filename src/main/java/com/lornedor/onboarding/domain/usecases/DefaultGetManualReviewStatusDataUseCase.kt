/*
 * Reads a stage's manual review status by forwarding the uuid, the stage name, the workflow code
 * and the token to the repository.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetManualReviewStatusDataUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetManualReviewStatusDataUseCase {

    /**
     * This method takes the customer stage data request type, so callers build it exactly as they
     * do for that use case.
     */
    override suspend fun getManualReviewStatusData(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerStageDataUseCaseRequestValue
    ) = sbsOnboardingRepository.getManualReviewStatus(
        requestValue.uuid,
        requestValue.stageName,
        workflowCode,
        token
    )

}
