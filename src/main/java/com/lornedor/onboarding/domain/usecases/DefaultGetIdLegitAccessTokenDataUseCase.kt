/*
 * Retrieves ID-legitimation access token data from the repository using only the caller's token.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSOnboardingRepository

class DefaultGetIdLegitAccessTokenDataUseCase(private val sbsOnboardingRepository: SBSOnboardingRepository) : GetIdLegitAccessTokenDataUseCase {

    /**
     * Because this method is declared without override, it is reached through this class type and
     * not the interface.
     */
    suspend fun getIdLegitAccessTokenData(token: String) = sbsOnboardingRepository.getIdLegitAccessToken(token)

}
