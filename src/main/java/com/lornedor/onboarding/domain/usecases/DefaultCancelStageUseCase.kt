/*
 * Cancels a stage by forwarding the request to the repository without adding any logic.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultCancelStageUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : CancelStageUseCase {
    /**
     * The repository takes the stage name before the uuid, which reverses the request value's
     * field order, followed by the workflow code and the token.
     */
    override suspend fun cancelStage(token: String, workflowCode: String, requestValue: CancelStageUseCaseRequestValue) = sbsOnboardingRepository.cancelStage(
        requestValue.stageName, requestValue.uuid, workflowCode, token
    )

}
