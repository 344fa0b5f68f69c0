/*
 * Declares a suspending submit of one stage's data for a workflow and uuid, returning a JSON
 * result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface SubmitStageDataUseCase {
    suspend fun submit(token: String, workflowCode: String, stageName: String, uuid: String, requestValue: SubmitStageDataUseCaseRequestValue): Result<JSONObject>
}
