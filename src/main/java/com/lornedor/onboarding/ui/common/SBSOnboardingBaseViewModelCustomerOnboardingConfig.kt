/*
 * Supplies a fresh default SBSCustomerOnboardingConfig each time it is invoked as a function.
 */
package com.lornedor.onboarding.ui.common

import com.lornedor.onboarding.router.SBSCustomerOnboardingConfig

internal object SBSOnboardingBaseViewModelCustomerOnboardingConfig :
    Function0<SBSCustomerOnboardingConfig> {
    override fun invoke(): SBSCustomerOnboardingConfig = SBSCustomerOnboardingConfig()
}
