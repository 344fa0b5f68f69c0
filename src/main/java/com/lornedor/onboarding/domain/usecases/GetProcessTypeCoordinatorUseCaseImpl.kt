/*
 * Maps the global Onboarding.processType string to a process type coordinator and builds a new
 * instance on every call.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.Onboarding
import com.lornedor.onboarding.data.model.OnboardingProcessType

class GetProcessTypeCoordinatorUseCaseImpl : GetProcessTypeCoordinatorUseCase {
    override fun getProcessTypeCoordinator(isAdditionalProfileRequired: Boolean): SBSOnboardingProcessTypeCoordinator? {
        // Three values select OnboardingProcessTypeCoordinator, the only coordinator that receives
        // isAdditionalProfileRequired; any unmatched value returns null, so callers must handle a
        // missing coordinator.
        return when (Onboarding.processType) {
            "onboarding",
            OnboardingProcessType.BUSINESS_EXISTING_CUSTOMER.type,
            OnboardingProcessType.RETAIL_EXISTING_CUSTOMER.type -> {
                OnboardingProcessTypeCoordinator(isAdditionalProfileRequired)
            }
            "subscription" -> {
                SubscriptionProcessTypeCoordinator()
            }
            "kyc_review" -> {
                KYCProcessTypeCoordinator()
            }
            else -> null
        }
    }
}
