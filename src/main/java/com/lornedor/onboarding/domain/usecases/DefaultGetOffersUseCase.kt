/*
 * Fetches offers by passing the request's offer order and locale, then the token, to the
 * repository, and returns its result unchanged.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetOffersUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetOffersUseCase {

    override suspend fun getOffers(token: String, requestValue: GetOffersUseCaseRequestValue) = sbsOnboardingRepository.getOffers(
        requestValue.offerOrder,
        requestValue.locale,
        token
    )

}
