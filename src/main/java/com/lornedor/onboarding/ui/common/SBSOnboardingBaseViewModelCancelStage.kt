/*
 * Cancels an onboarding stage for the customer and, on success, reloads the customer through
 * getCustomer. A missing token ends the call with an unauthorized error.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.onboarding.domain.usecases.CancelStageUseCaseRequestValue

internal suspend fun SBSOnboardingBaseViewModel.runCancelStage(
    accessToken: String?,
    exception: Exception,
    customerId: String,
    reqValue: CancelStageUseCaseRequestValue
) {
    if (accessToken == null) {
        setLoading(false)
        showError(exception, ErrorResponse("unauthorized"))
        return
    }
    val response = cancelStageUseCase.cancelStage(accessToken, customerId, reqValue)
    // Loading is cleared only after the use case returns, whatever the outcome.
    setLoading(false)
    when (response) {
        is Result.Error -> {
            showError(response.exception, response.errorResponse)
        }
        is Result.Success -> {
            getCustomer()
        }
    }
}
