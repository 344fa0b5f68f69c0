/*
 * Customer request inputs: the uuid plus a flag for multiple subscriptions.
 */
package com.lornedor.onboarding.domain.usecases

class GetCustomerUseCaseRequestValue(
    val uuid: String,
    val multipleSubscriptionAllowed: Boolean
)
