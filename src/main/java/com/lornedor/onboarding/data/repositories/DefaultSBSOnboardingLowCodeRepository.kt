/*
 * Loads onboarding screen configuration from LowCodeController using the context supplied at
 * construction.
 */
package com.lornedor.onboarding.data.repositories

import android.content.Context
import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO
import com.lornedor.foundation.lowcode.controller.LowCodeController
import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingLowCodeRepository

class DefaultSBSOnboardingLowCodeRepository(
    private val context: Context
) : SBSOnboardingLowCodeRepository {
    override suspend fun getScreenViewDTO(
        screenName: String,
        defaultResource: Int,
        bottomIdentifiersToRemove: List<String>?
    ): SBSScreenViewDTO? {
        // Tags the lookup with the ONBOARDING package and passes defaultResource and the optional
        // identifiers to remove straight through; a null screen goes back to the caller unchanged.
        return LowCodeController.getScreen(
            defaultResource,
            screenName,
            context,
            LowCodeController.PACKAGE.ONBOARDING,
            bottomIdentifiersToRemove = bottomIdentifiersToRemove
        )
    }
}
