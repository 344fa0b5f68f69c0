/*
 * Holds the deletion inputs: a required stage name plus a nullable deleteDocument string and
 * documentId.
 */
package com.lornedor.onboarding.domain.usecases

class DeleteCustomerDocumentUseCaseRequestValue(
    val deleteDocument: String?,
    val stageName: String,
    val documentId: Int?
)
