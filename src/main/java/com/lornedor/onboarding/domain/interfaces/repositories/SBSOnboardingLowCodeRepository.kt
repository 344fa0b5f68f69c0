package com.lornedor.onboarding.domain.interfaces.repositories

interface SBSOnboardingLowCodeRepository {
    /**
     * The result is untyped and may be null; callers check its runtime type.
     */
    suspend fun getScreenViewDTO(
        screenName: String,
        defaultResource: Int,
        bottomIdentifiersToRemove: List<String>? = null,
    ): Any?
}
