package com.lornedor.onboarding.domain.usecases

interface UploadDocumentUseCase {
    /**
     * The result is Any? and may be null, so callers must check its type.
     */
    suspend fun upload(token: String, workflowCode: String, stageName: String, uuid: String, requestValue: UploadDocumentUseCaseRequestValue): Any?
}
