package com.lornedor.onboarding.data.repositories

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.domain.interfaces.repositories.SBSFoundationRepository
import org.json.JSONObject

class DefaultSBSFoundationRepository : SBSFoundationRepository {
    /**
     * A null from registerLifecycleListener becomes Result.Error carrying no exception.
     */
    override fun getFoundationResult(): Result<JSONObject> = with(SBSFoundation.auth) {
        registerLifecycleListener()?.let { Result.Success(it) } ?: Result.Error(null)
    }

    override suspend fun fetchCustomerFoundation(customerId: String?): Any? {
        // The result is untyped, so callers must cast it. A null customerId is passed on
        // unchanged.
        return SBSFoundation.auth.resolvePushOTPController(customerId)
    }
}
