/*
 * Fetches subscription statistics for an account through the repository and returns the result
 * unchanged.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetSubscriptionStatsUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetSubscriptionStatsUseCase {

    /**
     * The workflow code is read from the request value here rather than taken as a separate
     * parameter, as many sibling use cases do.
     */
    override suspend fun getSubscriptionStats(
        token: String,
        requestValue: GetSubscriptionStatsUseCaseRequestValue
    ) = sbsOnboardingRepository.getSubscriptionStats(
        requestValue.accountId,
        requestValue.workflowCode,
        token
    )

}
