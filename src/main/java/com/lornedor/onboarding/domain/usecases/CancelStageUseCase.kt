/*
 * Declares a suspending contract to cancel a named stage, which returns a JSON object wrapped in
 * Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface CancelStageUseCase {
    suspend fun cancelStage(
        token: String,
        workflowCode: String,
        requestValue: CancelStageUseCaseRequestValue
    ): Result<JSONObject>
}
