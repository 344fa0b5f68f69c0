/*
 * Back navigation for this process type is always allowed; every argument, including a null last
 * stage, is ignored.
 */
package com.lornedor.onboarding.domain.usecases

class SubscriptionProcessTypeCoordinator :
    SBSOnboardingProcessTypeCoordinator{
    override fun isBackNavigationEnabled(
        lastStage: String?,
        isScreenOptionEnabled:Boolean?,
        isNotFirstPageInMultiStage: Boolean?
    ): Boolean {
        return true
    }
}
