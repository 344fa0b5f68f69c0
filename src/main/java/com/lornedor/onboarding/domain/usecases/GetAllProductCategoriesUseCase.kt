package com.lornedor.onboarding.domain.usecases

internal interface GetAllProductCategoriesUseCase {
    /**
     * The result is typed Any, so callers must check its runtime type.
     */
    suspend fun getAllProductCategories(
        token: String,
        requestValueProduct: GetAllProductCategoriesUseCaseRequestValue
    ): Any
}
