/*
 * Fetches custom fields for the request's model through the repository, using only the model and
 * the token with no workflow code involved.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultFetchCustomFieldsUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : FetchCustomFieldsUseCase {
    override suspend fun fetchCustomFields(
        token: String,
        requestValue: FetchCustomFieldsUseCaseRequestValue
    ) = sbsOnboardingRepository.getCustomFields(requestValue.model, token)
}
