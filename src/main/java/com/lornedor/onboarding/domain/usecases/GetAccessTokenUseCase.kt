/*
 * Defines a suspending call that yields a bearer token inside a Result; customerId may be null.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.auth.BearerToken

interface GetAccessTokenUseCase {
    suspend fun getAccessToken(customerId: String?): Result<BearerToken>
}
