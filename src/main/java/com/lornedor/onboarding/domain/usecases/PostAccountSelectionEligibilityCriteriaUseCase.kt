package com.lornedor.onboarding.domain.usecases

interface PostAccountSelectionEligibilityCriteriaUseCase {
    /**
     * The result is Any?, so callers must check its type before use.
     */
    suspend fun postEligibilityCriteria(token: String, requestValue: PostAccountSelectionEligibilityCriteriaUseCaseRequestValue): Any?
}
