/*
 * Defines a suspending manual review status fetch. It reuses the stage-data request value and
 * returns the same OnboardingAPICustomerData shape as GetCustomerStageDataUseCase.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingAPICustomerData

interface GetManualReviewStatusDataUseCase {
    suspend fun getManualReviewStatusData(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerStageDataUseCaseRequestValue
    ): Result<OnboardingAPICustomerData>
}
