/*
 * Declares a suspending eligibility check that takes a token, a workflow code and a request value,
 * and returns a JSON Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface CheckEligibilityCriteriaUseCase {
    suspend fun checkEligibilityCriteria(
        token: String,
        workflowCode: String,
        requestValue: CheckEligibilityCriteriaUseCaseRequestValue
    ): Result<JSONObject>
}
