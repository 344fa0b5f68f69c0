/*
 * Runs an eligibility check by forwarding every request field to the repository and returning its
 * result unchanged.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultCheckEligibilityCriteriaUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : CheckEligibilityCriteriaUseCase {

    /**
     * The token moves from the first parameter to the third repository argument, after the uuid
     * and the workflow code, and the tag and account-list flag come last.
     */
    override suspend fun checkEligibilityCriteria(
        token: String,
        workflowCode: String,
        requestValue: CheckEligibilityCriteriaUseCaseRequestValue
    ) = sbsOnboardingRepository.checkEligibility(
        requestValue.uuid,
        workflowCode,
        token,
        requestValue.tag,
        requestValue.accountList
    )

}
