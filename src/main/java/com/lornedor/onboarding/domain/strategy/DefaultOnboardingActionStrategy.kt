/*
 * Picks one onboarding action from configuration flags, checking them in a fixed priority order
 * and falling back to NOTHING when none is set.
 */
package com.lornedor.onboarding.domain.strategy

import com.lornedor.onboarding.data.model.OnboardingActionConfigResult
import com.lornedor.onboarding.data.model.OnboardingConfigAction
import com.lornedor.onboarding.domain.OnboardingActionStrategy
import com.lornedor.onboarding.router.SBSCustomerOnboardingConfig

class DefaultOnboardingActionStrategy(
    private val customerOnboardingConfig: SBSCustomerOnboardingConfig,
) : OnboardingActionStrategy {
    override fun resolveActionConfig(): OnboardingActionConfigResult {
        val action =
            when {
                customerOnboardingConfig.canRegister() -> OnboardingConfigAction.OPEN_EXISTING_USER_SCREEN
                customerOnboardingConfig.isExistingFlowEnabled() -> OnboardingConfigAction.OPEN_EXISTING_USER_TYPE_SCREEN
                customerOnboardingConfig.isExistingCustomerEnabled() -> OnboardingConfigAction.EXECUTE_EXISTING_RETAIL_WORKFLOW
                customerOnboardingConfig.isOnboardingEnabled() -> OnboardingConfigAction.EXECUTE_EXISTING_BUSINESS_WORKFLOW
                customerOnboardingConfig.isRegistrationEnabled() -> OnboardingConfigAction.EXECUTE_RETAIL_ONBOARDING_WORKFLOW
                else -> OnboardingConfigAction.NOTHING
            }
        return OnboardingActionConfigResult(action)
    }
}
