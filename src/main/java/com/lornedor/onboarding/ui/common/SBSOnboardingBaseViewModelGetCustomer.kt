/*
 * Fetches the customer record with the given request value and stores it in customerData on
 * success. Loading is cleared first in every path, and errors, including a null token, go through
 * showError.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.onboarding.domain.usecases.GetCustomerUseCaseRequestValue

internal suspend fun SBSOnboardingBaseViewModel.runGetCustomer(
    accessToken: String?,
    exception: Exception,
    customerId: String,
    reqValue: GetCustomerUseCaseRequestValue
) {
    if (accessToken == null) {
        setLoading(false)
        showError(exception, ErrorResponse("unauthorized"))
        return
    }
    val customerResponse = getCustomerUseCase.getCustomer(accessToken, customerId, reqValue)
    when (customerResponse) {
        is Result.Error -> {
            setLoading(false)
            showError(customerResponse.exception, customerResponse.errorResponse)
        }
        is Result.Success -> {
            setLoading(false)
            // Unlike cancelStage, no follow-up call is made here; a success only updates
            // customerData.
            customerData = customerResponse.data
        }
    }
}
