/*
 * Defines a suspending fetch of the next-action items configured for a workflow, returned as a
 * list inside a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingNextActionItem

interface GetNextActionConfigurationUseCase {
    suspend fun getNextActionConfiguration(
        token: String,
        workflowCode: String
    ): Result<List<OnboardingNextActionItem>>
}
