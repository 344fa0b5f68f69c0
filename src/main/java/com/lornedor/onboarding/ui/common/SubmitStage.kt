/*
 * Sends the current stage's data for a customer through the submit use case, then passes the
 * outcome to the view model's error handling or its customer-response handling, turning the
 * loading indicator off on every path.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.onboarding.domain.usecases.SubmitStageDataUseCaseRequestValue

internal suspend fun SBSOnboardingBaseViewModel.submitStage(
    accessToken: String?,
    e: Exception,
    customerId: String,
    workflowName: String,
    requestData: SubmitStageDataUseCaseRequestValue
) {
    // Without a token, no request is attempted; the caller's exception is reported with an
    // unauthorized error body.
    if (accessToken == null) {
        showError(e, ErrorResponse("unauthorized"))
        loadingEvents.value = Event(false)
        return
    }

    val result =
        submitStageDataUseCase.submit(
            token = accessToken,
            workflowCode = workflowName,
            stageName = currentStageName,
            uuid = customerId,
            requestValue = requestData
        )
    // Loading is cleared before the result is handled, so it stops even when handling shows an
    // error.
    loadingEvents.value = Event(false)
    when (result) {
        is Result.Error -> showError(result.exception, result.errorResponse)
        is Result.Success -> handleCustomerResponse(result.data)
    }
}
