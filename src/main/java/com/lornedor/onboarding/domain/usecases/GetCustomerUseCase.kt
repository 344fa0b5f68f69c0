/*
 * Defines a suspending customer fetch that returns raw JSONObject data in a Result, scoped by
 * workflow code.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface GetCustomerUseCase {
    suspend fun getCustomer(
        token: String,
        workflowCode: String,
        requestValue: GetCustomerUseCaseRequestValue
    ): Result<JSONObject>
}
