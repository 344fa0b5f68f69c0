/*
 * Reads the customer onboarding flags once, when the object is built, from the low-code
 * configuration held by SBSFoundation, and works out from them which onboarding paths are open.
 * With no configuration, every flag is false and resolveAction returns NOTHING without asking the
 * strategy.
 */
package com.lornedor.onboarding.router

import com.lornedor.foundation.SBSFoundation
import com.lornedor.foundation.data.network.entity.lowcode.configuration.CustomerOnboardingConfig
import com.lornedor.onboarding.data.model.OnboardingActionConfigResult
import com.lornedor.onboarding.data.model.OnboardingConfigAction
import com.lornedor.onboarding.domain.OnboardingActionStrategy

class SBSCustomerOnboardingConfig {

    private val customerConfig: CustomerOnboardingConfig? =
        SBSFoundation.lowCodeConfig?.customerOnboardingConfig
    private val registrationEnabled: Boolean = customerConfig?.allowRetailOnboarding ?: false
    private val existingCustomerEnabled: Boolean =
        customerConfig?.allowRetailDigitalActivation ?: false
    private val onboardingEnabled: Boolean =
        customerConfig?.allowBusinessDigitalActivation ?: false

    fun isOnboardingEnabled(): Boolean = onboardingEnabled

    fun isRegistrationEnabled(): Boolean = registrationEnabled

    fun isExistingCustomerEnabled(): Boolean = existingCustomerEnabled

    /**
     * An additional profile can be started whenever some onboarding path is open.
     */
    val isAdditionalProfileEnabled: Boolean
        get() = canOnboard()

    fun resolveAction(
        onboardingActionStrategy: OnboardingActionStrategy
    ): OnboardingActionConfigResult {
        if (customerConfig == null) return OnboardingActionConfigResult(
            action = OnboardingConfigAction.NOTHING
        )
        return onboardingActionStrategy.resolveActionConfig()
    }

    fun canOnboard(): Boolean {
        // True when registration is possible, or when both the retail and business activation
        // flags are on.
        return canRegister() || isExistingFlowEnabled()
    }

    fun canRegister(): Boolean {
        // Registration also needs one of the other two flags: registration on, business on and
        // retail off gives true, while registration on alone gives false.
        return registrationEnabled && (existingCustomerEnabled || onboardingEnabled)
    }

    fun isExistingFlowEnabled(): Boolean {
        return existingCustomerEnabled && onboardingEnabled
    }
}
