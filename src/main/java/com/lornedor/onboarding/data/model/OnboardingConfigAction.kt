package com.lornedor.onboarding.data.model

/**
 * action to be taken once onboarding is configured
 */
enum class OnboardingConfigAction {
    OPEN_EXISTING_USER_SCREEN,
    OPEN_EXISTING_USER_TYPE_SCREEN,
    EXECUTE_RETAIL_ONBOARDING_WORKFLOW,
    EXECUTE_EXISTING_RETAIL_WORKFLOW,
    EXECUTE_EXISTING_BUSINESS_WORKFLOW,
    /**
     * No screen to open and no workflow to run.
     */
    NOTHING
}
