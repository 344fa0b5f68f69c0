/*
 * Implements PollCustomerStageDataUseCase by handing the polling request to the onboarding
 * repository; unlike most calls here, poll is not a suspend function.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultPollCustomerStageDataUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) :
    PollCustomerStageDataUseCase {
    /**
     * delay is passed positionally as the first argument and is not checked here; stage name and
     * uuid come from requestValue.
     */
    override fun poll(
        delay: Long,
        token: String,
        workflowCode: String,
        requestValue: GetCustomerStageDataUseCaseRequestValue
    ) =
        sbsOnboardingRepository.pollCustomerStageData(
            delay,
            customerUUId = requestValue.uuid,
            stageName = requestValue.stageName,
            workflowCode = workflowCode,
            accessToken = token
        )
}
