package com.lornedor.onboarding.domain.interfaces.repositories

import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO

interface SBSOnboardingLowCodeRepository {
    /**
     * Null when neither the remote screen nor the bundled resource could be read.
     */
    suspend fun getScreenViewDTO(
        screenName: String,
        defaultResource: Int,
        bottomIdentifiersToRemove: List<String>? = null,
    ): SBSScreenViewDTO?
}
