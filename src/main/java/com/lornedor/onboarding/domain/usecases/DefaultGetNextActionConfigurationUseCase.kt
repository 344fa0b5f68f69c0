/*
 * Gets a workflow's next-action configuration from the repository's next actions list, passing the
 * workflow code first and the token second, which reverses the parameter order.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetNextActionConfigurationUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetNextActionConfigurationUseCase {

    override suspend fun getNextActionConfiguration(token: String, workflowCode: String) =
        sbsOnboardingRepository.getNextActionsList(workflowCode, token)

}
