package com.lornedor.onboarding.domain.usecases

internal interface GetOffersUseCase {
    /**
     * The result is typed Any, and the offer order and locale arrive in the request value.
     */
    suspend fun getOffers(
        token: String,
        requestValue: GetOffersUseCaseRequestValue
    ): Any
}
