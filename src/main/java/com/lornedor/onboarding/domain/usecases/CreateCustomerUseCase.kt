/*
 * Declares a suspending contract that creates a customer from stage data and returns a JSON
 * Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import org.json.JSONObject

interface CreateCustomerUseCase {
    suspend fun createCustomer(token: String, workflowCode: String, requestValue: CreateCustomerUseCaseRequestValue): Result<JSONObject>
}
