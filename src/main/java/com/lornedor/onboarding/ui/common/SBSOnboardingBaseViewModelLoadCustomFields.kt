package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.foundation.data.network.entity.lowcode.configuration.designelements.SBSDesignElementDTO
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCaseRequestValue

internal suspend fun SBSOnboardingBaseViewModel.runLoadCustomFields(
    accessToken: String?,
    exception: Exception,
    reqValue: FetchCustomFieldsUseCaseRequestValue,
    callback: ((List<SBSDesignElementDTO>) -> Unit)?
) {
    if (accessToken == null) {
        loadingEvents.value = Event(false)
        showError(exception, ErrorResponse("unauthorized"))
        return
    }
    val response = getFetchCustomFieldsUseCase().fetchCustomFields(accessToken, reqValue)
    loadingEvents.value = Event(false)
    when (response) {
        is Result.Error -> {
            // invoke returns Unit, so run executes only when callback is null. A supplied callback
            // therefore receives the list instead of customFields.
            callback?.invoke(emptyList()) ?: run {
                // A failed fetch yields an empty list and shows no error, so it looks the same as
                // having no fields.
                customFields = emptyList()
            }
        }
        is Result.Success -> {
            val resFields: List<SBSDesignElementDTO> = response.data
            callback?.invoke(resFields) ?: run {
                customFields = resFields
            }
        }
    }
}
