/*
 * Defines a suspending fetch of subscription statistics that returns raw JSONObject data inside a
 * Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface GetSubscriptionStatsUseCase {
    suspend fun getSubscriptionStats(
        token: String,
        requestValue: GetSubscriptionStatsUseCaseRequestValue
    ): Result<JSONObject>
}
