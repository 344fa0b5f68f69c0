package com.lornedor.onboarding.domain.usecases

/**
 * Both fields are required, and multipleSubscriptionAllowed has no default.
 */
internal class GetCustomerUseCaseRequestValue(
    val uuid: String,
    val multipleSubscriptionAllowed: Boolean
)
