/*
 * Declares an empty class with no properties or constructor parameters.
 */
package com.lornedor.onboarding.domain.usecases

class GetOnboardingStageFormUseCaseRequestValue
