/*
 * Implements UploadDocumentUseCase by taking the content resolver, file uri, name, document type
 * and address type from requestValue. It passes them, together with the workflow, stage, customer
 * and token, to the repository's uploadDocument.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultUploadDocumentUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) :
    UploadDocumentUseCase {
    /**
     * All nine arguments are named, so reordering the repository parameters cannot silently swap
     * values; nothing is validated before the suspending call.
     */
    override suspend fun upload(
        token: String,
        workflowCode: String,
        stageName: String,
        uuid: String,
        requestValue: UploadDocumentUseCaseRequestValue
    ) =
        sbsOnboardingRepository.uploadDocument(
            contentResolver = requestValue.contentResolver,
            documentType = requestValue.type,
            fileUri = requestValue.uri,
            customerUUId = uuid,
            stageName = stageName,
            accessToken = token,
            workflowCode = workflowCode,
            fileName = requestValue.fileName,
            addressType = requestValue.addressType
        )
}
