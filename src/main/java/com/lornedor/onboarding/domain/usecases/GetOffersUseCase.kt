/*
 * Defines a suspending offers fetch whose Result type is left as a star projection.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result

interface GetOffersUseCase {
    suspend fun getOffers(
        token: String,
        requestValue: GetOffersUseCaseRequestValue
    ): Result<*>
}
