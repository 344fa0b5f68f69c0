/*
 * Implements GetWorkflowDetailsUseCase as a suspending pass-through to the onboarding repository.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetWorkflowDetailsUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) :
    GetWorkflowDetailsUseCase {
    /**
     * The token becomes the repository's accessToken, and the Result is returned unchanged.
     */
    override suspend fun getWorkflowDetails(token: String, workflowId: String) =
        sbsOnboardingRepository.getWorkflowDetails(workflowId = workflowId, accessToken = token)
}
