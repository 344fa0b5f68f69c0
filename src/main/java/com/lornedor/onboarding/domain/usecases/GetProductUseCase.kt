package com.lornedor.onboarding.domain.usecases

internal interface GetProductUseCase {
    suspend fun getProduct(
        token: String,
        requestValue: GetProductUseCaseRequestValue
    ): Any
}
