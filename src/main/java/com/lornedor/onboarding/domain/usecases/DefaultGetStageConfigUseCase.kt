/*
 * Fetches the configuration of a named stage within a workflow by forwarding the stage name, the
 * workflow code and the token to the repository.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetStageConfigUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetStageConfigUseCase {

    override suspend fun getStageConfig(
        token: String,
        workflowCode: String,
        requestValue: GetStageConfigUseCaseRequestValue
    ) = sbsOnboardingRepository.getStageConfig(
        requestValue.stageName,
        workflowCode,
        token
    )

}
