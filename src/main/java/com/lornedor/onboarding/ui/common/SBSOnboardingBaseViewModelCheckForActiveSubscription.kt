/*
 * Requests subscription statistics for the customer under the current onboarding workflow and
 * passes the response's data object on to handleSubscriptionStats.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.domain.usecases.GetSubscriptionStatsUseCaseRequestValue

internal suspend fun SBSOnboardingBaseViewModel.runCheckForActiveSubscription(
    accessToken: String?,
    exception: Exception,
    customerId: String
) {
    if (accessToken == null) {
        setLoading(false)
        showError(exception, ErrorResponse("unauthorized"))
        return
    }
    // Without a workflow id nothing is requested and the loading state is left as it is
    val response = getSubscriptionStatsUseCase?.getSubscriptionStats(
        accessToken,
        GetSubscriptionStatsUseCaseRequestValue(customerId, Onboarding.workflowId ?: return)
    )

    // When getSubscriptionStatsUseCase is null, the response is null, so loading is still cleared
    // here and the null branch simply returns.
    setLoading(false)
    when (response) {
        is Result.Error -> {
            showError(response.exception, response.errorResponse)
        }
        is Result.Success -> {
            // A success without a data object returns silently, with no error shown.
            handleSubscriptionStats(
                response.data.optJSONObject("data") ?: return
            )
        }
        null -> return
    }
}
