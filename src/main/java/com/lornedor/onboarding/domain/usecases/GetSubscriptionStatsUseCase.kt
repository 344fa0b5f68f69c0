package com.lornedor.onboarding.domain.usecases

internal interface GetSubscriptionStatsUseCase {
    /**
     * The result is typed Any, and here the workflow code sits inside the request value.
     */
    suspend fun getSubscriptionStats(
        token: String,
        requestValue: GetSubscriptionStatsUseCaseRequestValue
    ): Any
}
