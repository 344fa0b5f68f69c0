package com.lornedor.onboarding.domain.usecases

internal interface FetchCustomFieldsUseCase {
    /**
     * The result is typed Any, so callers must cast or type-check it.
     */
    suspend fun fetchCustomFields(
        token: String,
        requestValue: FetchCustomFieldsUseCaseRequestValue
    ): Any
}
