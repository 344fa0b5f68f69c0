/*
 * Implements GetWorkflowListUseCase by unpacking the request value and forwarding everything to
 * the onboarding repository in one suspending call.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetWorkflowListUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) :
    GetWorkflowListUseCase {
    /**
     * filterTags and uuid come from requestValue, while the access code and token are passed
     * alongside it.
     */
    override suspend fun getWorkflowList(
        token: String,
        digitalAccessCode: String,
        requestValue: GetWorkflowListUseCaseRequestValue
    ) =
        sbsOnboardingRepository.getWorkflowList(
            filterTags = requestValue.filterTags,
            digitalAccessCode = digitalAccessCode,
            customerUUId = requestValue.uuid,
            accessToken = token
        )
}
