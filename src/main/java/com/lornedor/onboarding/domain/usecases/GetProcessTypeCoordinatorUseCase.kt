package com.lornedor.onboarding.domain.usecases

/**
 * The result is nullable, so callers need a fallback when no coordinator applies.
 */
interface GetProcessTypeCoordinatorUseCase {
    /**
     * Returns the Onboarding Process Type Coordinator based on the process type in onboarding.
     */
    fun getProcessTypeCoordinator(isAdditionalProfileRequired: Boolean): SBSOnboardingProcessTypeCoordinator?
}
