/*
 * Obtains an access token by fetching customer foundation data from the foundation repository,
 * passing along a customerId that may be null.
 */
package com.lornedor.onboarding.domain.usecases

import com.lornedor.onboarding.domain.interfaces.repositories.SBSFoundationRepository

class DefaultGetAccessTokenUseCase(private val sbsFoundationRepository: SBSFoundationRepository) : GetAccessTokenUseCase {

    override suspend fun getAccessToken(customerId: String?) = sbsFoundationRepository.fetchCustomerFoundation(customerId)

}
