/*
 * Declares a suspending document upload for a workflow stage and uuid, returning a JSON result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface UploadDocumentUseCase {
    suspend fun upload(token: String, workflowCode: String, stageName: String, uuid: String, requestValue: UploadDocumentUseCaseRequestValue): Result<JSONObject>
}
