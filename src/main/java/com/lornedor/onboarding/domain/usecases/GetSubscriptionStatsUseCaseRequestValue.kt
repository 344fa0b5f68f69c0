/*
 * Subscription stats inputs: an account id and a workflow code, both required.
 */
package com.lornedor.onboarding.domain.usecases

class GetSubscriptionStatsUseCaseRequestValue(
    val accountId: String,
    val workflowCode: String
)
