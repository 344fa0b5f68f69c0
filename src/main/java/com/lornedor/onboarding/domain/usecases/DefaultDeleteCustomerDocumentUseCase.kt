/*
 * Deletes a customer document by mapping the request value, together with a uuid passed
 * separately, onto the repository's delete call.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultDeleteCustomerDocumentUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : DeleteCustomerDocumentUseCase {
    /**
     * The uuid comes from its own parameter, not from the request value, and orEmpty replaces a
     * null deleteDocument with its empty value before the call.
     */
    override suspend fun deleteCustomerDocument(
        token: String,
        uuid: String,
        workflowCode: String,
        requestValue: DeleteCustomerDocumentUseCaseRequestValue
    ) = sbsOnboardingRepository.deleteDocument(
        requestValue.deleteDocument.orEmpty(),
        uuid,
        requestValue.stageName,
        workflowCode,
        token,
        requestValue.documentId
    )
}
