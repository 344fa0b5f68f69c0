/*
 * Declares one operation that turns configuration into an onboarding action result.
 */
package com.lornedor.onboarding.domain

import com.lornedor.onboarding.data.model.OnboardingActionConfigResult

interface OnboardingActionStrategy {
    fun resolveActionConfig(): OnboardingActionConfigResult
}
