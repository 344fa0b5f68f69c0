/*
 * Defines a suspending product fetch whose Result type is a star projection.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result

interface GetProductUseCase {
    suspend fun getProduct(
        token: String,
        requestValue: GetProductUseCaseRequestValue
    ): Result<*>
}
