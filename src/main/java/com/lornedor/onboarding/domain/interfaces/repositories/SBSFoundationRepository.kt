package com.lornedor.onboarding.domain.interfaces.repositories

import com.lornedor.foundation.common.data.Result

internal interface SBSFoundationRepository {
    fun getFoundationResult(): Result

    /**
     * The result is untyped and may be null; callers check its runtime type.
     */
    suspend fun fetchCustomerFoundation(customerId: String): Any?
}
