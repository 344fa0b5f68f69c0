package com.lornedor.onboarding.data.repositories

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.common.data.Result
import com.lornedor.foundation.data.network.entity.auth.BearerToken
import com.lornedor.onboarding.domain.interfaces.repositories.SBSFoundationRepository
import org.json.JSONObject

class DefaultSBSFoundationRepository : SBSFoundationRepository {
    /**
     * The session's token claims (the user info). No claims become Result.Error carrying no exception.
     */
    override fun getFoundationResult(): Result<JSONObject> = with(SBSFoundation.getAuth()) {
        getClaims()?.let { Result.Success(it) } ?: Result.Error(null)
    }

    override suspend fun fetchCustomerFoundation(customerId: String?): Result<BearerToken> {
        // A null customerId is passed on unchanged.
        return SBSFoundation.getAuth().refreshToken(customerId)
    }
}
