/*
 * Declares polling of customer stage data as a flow of results, taking a delay, token, workflow
 * code and request value.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData
import kotlinx.coroutines.flow.Flow

interface PollCustomerStageDataUseCase {
    fun poll(delay: Long, token: String, workflowCode: String, requestValue: GetCustomerStageDataUseCaseRequestValue): Flow<Result<OnboardingAPICustomerData>>
}
