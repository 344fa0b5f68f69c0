/*
 * Fetches the onboarding custom fields and delivers them either to the given callback or, when no
 * callback is passed, to the customFields property.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.foundation.common.Event
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.error.ErrorResponse
import com.lornedor.onboarding.data.model.OnboardingCustomField
import com.lornedor.onboarding.domain.usecases.FetchCustomFieldsUseCaseRequestValue

internal suspend fun SBSOnboardingBaseViewModel.runLoadCustomFields(
    accessToken: String?,
    exception: Exception,
    reqValue: FetchCustomFieldsUseCaseRequestValue,
    callback: ((List<OnboardingCustomField>) -> Unit)?
) {
    if (accessToken == null) {
        setLoading(false)
        showError(exception, ErrorResponse("unauthorized"))
        return
    }
    val response = fetchCustomFieldsUseCase.fetchCustomFields(accessToken, reqValue)
    setLoading(false)
    when (response) {
        is Result.Error -> {
            // A failed request is not shown as an error; the result becomes an empty list. The
            // elvis works because invoke returns Unit, never null, so run executes only when
            // callback is null.
            callback?.invoke(emptyList()) ?: run {
                customFields = emptyList()
            }
        }
        is Result.Success -> {
            val resFields: List<OnboardingCustomField> = response.data.orEmpty()
            callback?.invoke(resFields) ?: run {
                customFields = resFields
            }
        }
    }
}
