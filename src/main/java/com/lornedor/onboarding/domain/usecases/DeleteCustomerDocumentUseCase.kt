/*
 * Defines a suspending contract for deleting a customer document that reports its outcome as a
 * Boolean.
 */
package com.lornedor.onboarding.domain.usecases

interface DeleteCustomerDocumentUseCase {
    suspend fun deleteCustomerDocument(
        token: String,
        uuid: String,
        workflowCode: String,
        requestValue: DeleteCustomerDocumentUseCaseRequestValue
    ): Boolean
}
