/*
 * Defines a suspending fetch of a customer's data for one stage within a workflow, returned as
 * OnboardingAPICustomerData inside a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData

interface GetCustomerStageDataUseCase {
    suspend fun getCustomerStageData(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerStageDataUseCaseRequestValue
    ): Result<OnboardingAPICustomerData>
}
