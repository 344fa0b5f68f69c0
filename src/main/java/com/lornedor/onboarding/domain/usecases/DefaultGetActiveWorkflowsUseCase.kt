/*
 * Looks up active workflows by forwarding the access code, the unique workflow code and the
 * process type to the repository.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetActiveWorkflowsUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetActiveWorkflowsUseCase {
    /**
     * The token moves from the first parameter to the last repository argument, while the other
     * three keep their order.
     */
    override suspend fun getActiveWorkflows(
        token: String,
        digitalAccessCode: String,
        uniqueWorkflowCode: String,
        processType: String
    ) = sbsOnboardingRepository.getActiveWorkflows(digitalAccessCode, uniqueWorkflowCode, processType, token)
}
