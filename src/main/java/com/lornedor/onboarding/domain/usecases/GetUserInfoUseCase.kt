/*
 * Defines a synchronous user info call that returns a JSONObject inside a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface GetUserInfoUseCase {
    fun getUserInfo(): Result<JSONObject>
}
