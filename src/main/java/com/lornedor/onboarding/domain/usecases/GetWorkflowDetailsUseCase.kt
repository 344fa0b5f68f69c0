/*
 * Defines a suspending lookup of one onboarding workflow by its id, authorised by a token and
 * wrapped in a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingWorkflow

interface GetWorkflowDetailsUseCase {
    suspend fun getWorkflowDetails(
        token: String,
        workflowId: String
    ): Result<OnboardingWorkflow>
}
