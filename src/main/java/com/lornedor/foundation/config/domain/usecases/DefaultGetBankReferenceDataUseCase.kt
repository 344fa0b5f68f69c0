/*
 * Implements GetBankReferenceDataUseCase by delegating each call to the injected
 * SBSFoundationConfigRepository.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository

class DefaultGetBankReferenceDataUseCase(
    private val configRepository: SBSFoundationConfigRepository
) : GetBankReferenceDataUseCase {

    /**
     * Returns the repository's result for the wrapped query unchanged, with no mapping or error
     * handling.
     */
    override suspend fun execute(requestValue: GetBankReferenceDataUseCaseRequestValue): Any {
        return configRepository.getBankReferenceData(requestValue.query)
    }
}
