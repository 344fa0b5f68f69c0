/*
 * Declares a suspending post of account selection eligibility criteria, given a token, that
 * returns a JSON result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface PostAccountSelectionEligibilityCriteriaUseCase {
    suspend fun postEligibilityCriteria(token: String, requestValue: PostAccountSelectionEligibilityCriteriaUseCaseRequestValue): Result<JSONObject>
}
