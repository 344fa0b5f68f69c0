/*
 * Fetches one product by uid and locale from the repository, with the token passed last, and
 * returns the repository result unchanged.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetProductUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetProductUseCase {

    override suspend fun getProduct(token: String, requestValue: GetProductUseCaseRequestValue) = sbsOnboardingRepository.getProduct(
        requestValue.productUid,
        requestValue.locale,
        token
    )

}
