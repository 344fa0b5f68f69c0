/*
 * Defines a suspending screen view DTO lookup that returns a nullable value instead of a Result.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.data.network.entity.lowcode.configuration.SBSScreenViewDTO

interface GetOnboardingScreenViewDTOUseCase {
    suspend fun getOnboardingScreenViewDTO(requestValue: GetOnboardingScreenViewDTOUseCaseRequestValue): SBSScreenViewDTO?
}
