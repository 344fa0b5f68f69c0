/*
 * Defines a suspending lookup that takes a token and a model string and returns a Result wrapping
 * a list of onboarding custom fields.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.OnboardingCustomField

interface FetchCustomFieldsUseCase {
    suspend fun fetchCustomFields(
        token: String,
        requestValue: FetchCustomFieldsUseCaseRequestValue
    ): Result<List<OnboardingCustomField>>
}
