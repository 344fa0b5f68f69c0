/*
 * Wraps the single model string that FetchCustomFieldsUseCase requests use.
 */
package com.lornedor.onboarding.domain.usecases

class FetchCustomFieldsUseCaseRequestValue(val model: String)
