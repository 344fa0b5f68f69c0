/*
 * Defines a suspending fetch of subscription workflows, filtered by the tags and customer uuid in
 * the request value and wrapped in a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.SubscriptionWorkflow

interface GetWorkflowListUseCase {
    suspend fun getWorkflowList(
        token: String,
        digitalAccessCode: String,
        requestValue: GetWorkflowListUseCaseRequestValue
    ): Result<List<SubscriptionWorkflow>>
}
