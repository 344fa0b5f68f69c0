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
        loadingEvents.value = Event(false)
        showError(exception, ErrorResponse("unauthorized"))
        return
    }
    val customerResponse = customerUseCase.getCustomer(accessToken, customerId, reqValue)
    // Loading is cleared on both outcomes before the error is shown or the data is stored.
    when (customerResponse) {
        is Result.Error -> {
            loadingEvents.value = Event(false)
            showError(customerResponse.exception, customerResponse.errorResponse)
        }
        is Result.Success -> {
            loadingEvents.value = Event(false)
            // customerData is only replaced on success. An error leaves the previous value in
            // place.
            customerData = customerResponse.data
        }
    }
}
