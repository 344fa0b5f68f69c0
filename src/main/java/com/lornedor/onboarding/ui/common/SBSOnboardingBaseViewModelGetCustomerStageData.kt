/*
 * Loads the customer's stage data and, unless handleStageResult claims the response, hands the
 * attributes to onCustomerAttributes. Unlike the other calls, loading is not cleared after the
 * request; only the null-token path clears it.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.onboarding.domain.usecases.GetCustomerStageDataUseCaseRequestValue

internal suspend fun SBSOnboardingBaseViewModel.runGetCustomerStageData(
    accessToken: String?,
    exception: Exception,
    customerId: String,
    reqValue: GetCustomerStageDataUseCaseRequestValue
) {
    if (accessToken == null) {
        setLoading(false)
        showError(exception, ErrorResponse("unauthorized"))
        return
    }
    val response = getCustomerStageDataUseCase.getCustomerStageData(
        accessToken,
        customerId,
        reqValue
    )
    // Results already handled by the view model are not processed further
    if (!handleStageResult(response)) {
        when (response) {
            is Result.Error -> {
                // The error is shown with the third flag set to true, and onCustomerAttributes
                // still runs, with null, rather than being skipped.
                showError(response.exception, response.errorResponse, true)
                onCustomerAttributes(null)
            }
            is Result.Success -> {
                onCustomerAttributes(response.data)
            }
        }
    }
}
