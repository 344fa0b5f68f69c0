package com.lornedor.onboarding.domain.interfaces.repositories

import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import org.json.JSONObject

interface SBSFoundationRepository {
    fun getFoundationResult(): Result<JSONObject>

    /**
     * Refreshes the session token for the customer; null keeps the current customer.
     */
    suspend fun fetchCustomerFoundation(customerId: String?): Result<BearerToken>
}
