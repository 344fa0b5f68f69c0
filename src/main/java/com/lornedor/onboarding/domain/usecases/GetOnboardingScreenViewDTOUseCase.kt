package com.lornedor.onboarding.domain.usecases

internal interface GetOnboardingScreenViewDTOUseCase {
    /**
     * Needs no token, unlike most use cases here.
     */
    suspend fun getOnboardingScreenViewDTO(requestValue: GetOnboardingScreenViewDTOUseCaseRequestValue): Any
}
