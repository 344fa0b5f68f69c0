/*
 * Contract for the back navigation decision; both flags default to null, so callers may pass only
 * the last stage.
 */
package com.lornedor.onboarding.domain.usecases

interface SBSOnboardingProcessTypeCoordinator {
    fun isBackNavigationEnabled(
        lastStage: String?,
        isScreenOptionEnabled: Boolean? = null,
        isNotFirstPageInMultiStage: Boolean? = null
    ): Boolean
}
