package com.lornedor.onboarding.domain.usecases

internal interface GetAccessTokenUseCase {
    /**
     * Takes a customer id instead of a token, unlike most use cases here.
     */
    suspend fun getAccessToken(customerId: String): Any
}
