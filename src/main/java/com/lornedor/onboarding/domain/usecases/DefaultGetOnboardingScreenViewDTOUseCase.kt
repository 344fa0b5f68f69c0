/*
 * Builds an onboarding screen view DTO from the low-code repository rather than the onboarding
 * repository, so it needs no token or workflow code.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingLowCodeRepository

class DefaultGetOnboardingScreenViewDTOUseCase(private val lowCodeRepository: SBSOnboardingLowCodeRepository) : GetOnboardingScreenViewDTOUseCase {

    /**
     * The screen name, the default resource and the bottom identifiers to remove are passed in
     * that order.
     */
    override suspend fun getOnboardingScreenViewDTO(requestValue: GetOnboardingScreenViewDTOUseCaseRequestValue) =
        lowCodeRepository.getScreenViewDTO(
            requestValue.screenName,
            requestValue.defaultResource,
            requestValue.bottomIdentifiersToRemove
        )

}
