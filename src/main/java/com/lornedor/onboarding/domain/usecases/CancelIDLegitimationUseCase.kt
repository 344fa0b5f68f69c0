/*
 * Declares a suspending contract for cancelling an ID legitimation, which returns an org.json
 * object wrapped in Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface CancelIDLegitimationUseCase {
    suspend fun cancelIDLegitimation(
        token: String,
        workflowCode: String,
        requestValue: CancelIDLegitimationUseCaseRequestValue
    ): Result<JSONObject>
}
