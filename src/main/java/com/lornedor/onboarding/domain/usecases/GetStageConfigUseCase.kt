/*
 * Defines a suspending fetch of the configuration for one stage within a workflow, returned as
 * OnboardingStageConfig inside a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingStageConfig

interface GetStageConfigUseCase {
    suspend fun getStageConfig(
        token: String,
        workflowCode: String,
        requestValue: GetStageConfigUseCaseRequestValue
    ): Result<OnboardingStageConfig>
}
