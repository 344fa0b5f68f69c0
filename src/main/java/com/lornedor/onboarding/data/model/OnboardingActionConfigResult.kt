package com.lornedor.onboarding.data.model

/**
 * result holding the onboarding configuration action
 */
data class OnboardingActionConfigResult (
    /**
     * the current configuration action that needs to be taken by the sdk
     */
    val action: OnboardingConfigAction,
)
