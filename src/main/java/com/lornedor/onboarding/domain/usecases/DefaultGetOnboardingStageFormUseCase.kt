/*
 * Holds a low-code repository for stage forms but declares no methods of its own.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingLowCodeRepository

class DefaultGetOnboardingStageFormUseCase(private val formOnboardingRepository: SBSOnboardingLowCodeRepository) : GetOnboardingStageFormUseCase {}
