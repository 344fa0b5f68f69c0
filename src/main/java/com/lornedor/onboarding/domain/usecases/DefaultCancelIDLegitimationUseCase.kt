/*
 * Cancels an ID legitimation by unpacking the request value and delegating to the onboarding
 * repository, whose result is returned as is.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultCancelIDLegitimationUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : CancelIDLegitimationUseCase {

    /**
     * The repository receives the reference id first, then the uuid, the workflow code and the
     * token.
     */
    override suspend fun cancelIDLegitimation(
        token: String,
        workflowCode: String,
        requestValue: CancelIDLegitimationUseCaseRequestValue
    ) = sbsOnboardingRepository.cancelIDLegitimation(
        requestValue.referenceId,
        requestValue.uuid,
        workflowCode,
        token
    )
}
