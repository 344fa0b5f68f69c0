/*
 * Maps the user's answer about being an existing customer to an onboarding action. A YES answer
 * defers to configuration flags, the other named answers map straight to fixed actions, and null
 * or any unnamed option gives NOTHING. The selection is fixed at construction, so each call
 * returns the same action while the flags stay unchanged.
 */
package com.lornedor.onboarding.domain.strategy

import com.lornedor.onboarding.data.model.OnboardingActionConfigResult
import com.lornedor.onboarding.data.model.OnboardingConfigAction
import com.lornedor.onboarding.domain.OnboardingActionStrategy
import com.lornedor.onboarding.router.SBSCustomerOnboardingConfig
import com.lornedor.onboarding.ui.customerexistence.ExistingCustomerSelectionOptions

class UserSelectionStrategy(
    private val customerOnboardingConfig: SBSCustomerOnboardingConfig,
    private val userSelectionOptions: ExistingCustomerSelectionOptions?,
) : OnboardingActionStrategy {
    /**
     * Follows DefaultOnboardingActionStrategy's order without its canRegister and
     * isRegistrationEnabled branches, so YES never yields OPEN_EXISTING_USER_SCREEN or retail
     * onboarding.
     */
    private fun resolveExistingUserAction(): OnboardingConfigAction =
        when {
            customerOnboardingConfig.isExistingFlowEnabled() -> OnboardingConfigAction.OPEN_EXISTING_USER_TYPE_SCREEN
            customerOnboardingConfig.isExistingCustomerEnabled() -> OnboardingConfigAction.EXECUTE_EXISTING_RETAIL_WORKFLOW
            customerOnboardingConfig.isOnboardingEnabled() -> OnboardingConfigAction.EXECUTE_EXISTING_BUSINESS_WORKFLOW
            else -> OnboardingConfigAction.NOTHING
        }

    private fun resolveSelectionAction(
        userSelectionOptions: ExistingCustomerSelectionOptions?,
    ): OnboardingConfigAction {
        // NO does not consult the flags, so it returns EXECUTE_RETAIL_ONBOARDING_WORKFLOW whatever
        // isRegistrationEnabled reports.
        return when (userSelectionOptions) {
            ExistingCustomerSelectionOptions.YES -> resolveExistingUserAction()
            ExistingCustomerSelectionOptions.NO -> OnboardingConfigAction.EXECUTE_RETAIL_ONBOARDING_WORKFLOW
            ExistingCustomerSelectionOptions.PERSONAL_USER -> OnboardingConfigAction.EXECUTE_EXISTING_RETAIL_WORKFLOW
            ExistingCustomerSelectionOptions.BUSINESS_USER -> OnboardingConfigAction.EXECUTE_EXISTING_BUSINESS_WORKFLOW
            else -> OnboardingConfigAction.NOTHING
        }
    }

    override fun resolveActionConfig(): OnboardingActionConfigResult {
        return OnboardingActionConfigResult(resolveSelectionAction(userSelectionOptions))
    }
}
