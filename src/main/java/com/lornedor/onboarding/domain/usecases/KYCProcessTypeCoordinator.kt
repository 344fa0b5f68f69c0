/*
 * Decides whether back navigation is allowed during a KYC review.
 */
package com.lornedor.onboarding.domain.usecases

class KYCProcessTypeCoordinator : SBSOnboardingProcessTypeCoordinator {
    override fun isBackNavigationEnabled(
        lastStage: String?,
        isScreenOptionEnabled: Boolean?,
        isNotFirstPageInMultiStage: Boolean?
    ): Boolean {
        // With a null flag, back needs lastStage; a true flag also needs lastStage, while false
        // always allows back. isScreenOptionEnabled is ignored.
        return when (isNotFirstPageInMultiStage) {
            null -> {
                lastStage != null
            }
            else -> {
                (isNotFirstPageInMultiStage && lastStage != null) ||
                    !isNotFirstPageInMultiStage
            }
        }
    }
}
