/*
 * Defines a suspending query for active onboarding workflows, keyed by token, access code, unique
 * workflow code and process type, wrapped in a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingWorkflow

interface GetActiveWorkflowsUseCase {
    suspend fun getActiveWorkflows(
        token: String,
        digitalAccessCode: String,
        uniqueWorkflowCode: String,
        processType: String
    ): Result<List<OnboardingWorkflow>>
}
