/*
 * Implements SearchLanguageUseCase by passing the request value's SBSFoundationLanguageConfigQuery
 * to the repository's searchLanguage and returning its untyped result.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository

class DefaultSearchLanguageUseCase(
    private val configRepository: SBSFoundationConfigRepository
) : SearchLanguageUseCase {

    override suspend fun execute(requestValue: SearchLanguageUseCaseRequestValue): Any {
        return configRepository.searchLanguage(requestValue.query)
    }
}
