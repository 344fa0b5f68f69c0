/*
 * Defines a suspending fetch that returns a single ProductCategoryItem rather than a list, wrapped
 * in a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.data.model.ProductCategoryItem

interface GetAllProductCategoriesUseCase {
    suspend fun getAllProductCategories(
        token: String,
        requestValueProduct: GetAllProductCategoriesUseCaseRequestValue
    ): Result<ProductCategoryItem>
}
