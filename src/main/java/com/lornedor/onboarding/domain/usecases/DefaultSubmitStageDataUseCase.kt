/*
 * Implements SubmitStageDataUseCase by forwarding stage data, together with workflow, stage,
 * customer and token, to the repository in one suspending call.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultSubmitStageDataUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) :
    SubmitStageDataUseCase {
    /**
     * uuid and stageName arrive as separate parameters; requestValue supplies only stageData.
     */
    override suspend fun submit(
        token: String,
        workflowCode: String,
        stageName: String,
        uuid: String,
        requestValue: SubmitStageDataUseCaseRequestValue
    ) = sbsOnboardingRepository.submitStageData(
        stageData = requestValue.stageData,
        customerUUId = uuid,
        stageName = stageName,
        workflowCode = workflowCode,
        accessToken = token
    )
}
