/*
 * Implements the eligibility check for account selection by forwarding the customer uuid, the
 * account id and the token to the onboarding repository.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultPostAccountSelectionEligibilityCriteriaUseCase(
    private val sbsOnboardingRepository: SBSOnboardingRepository
) : PostAccountSelectionEligibilityCriteriaUseCase {

    /**
     * These arguments are positional, so their order (uuid, accountId, token) must match the
     * repository signature.
     */
    override suspend fun postEligibilityCriteria(
        token: String,
        requestValue: PostAccountSelectionEligibilityCriteriaUseCaseRequestValue
    ) = sbsOnboardingRepository.postAccountSelectionEligibilityCheck(
        requestValue.uuid,
        requestValue.accountId,
        token
    )
}
