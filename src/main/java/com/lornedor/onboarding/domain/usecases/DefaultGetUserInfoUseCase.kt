/*
 * Implements GetUserInfoUseCase by returning the repository's foundation result directly,
 * synchronously and without transforming it.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.foundation.common.data.Result
import com.lornedor.onboarding.domain.interfaces.repositories.SBSFoundationRepository

class DefaultGetUserInfoUseCase(
    private val sbsFoundationRepository: SBSFoundationRepository
) : GetUserInfoUseCase {

    override fun getUserInfo() = sbsFoundationRepository.getFoundationResult()
}
