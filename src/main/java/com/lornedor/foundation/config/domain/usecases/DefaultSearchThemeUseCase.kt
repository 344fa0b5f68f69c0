/*
 * Implements SearchThemeUseCase by handing the wrapped theme query to the repository's searchTheme
 * and returning its untyped result as is.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository

class DefaultSearchThemeUseCase(
    private val configRepository: SBSFoundationConfigRepository
) : SearchThemeUseCase {

    override suspend fun execute(requestValue: SearchThemeUseCaseRequestValue): Any {
        return configRepository.searchTheme(requestValue.query)
    }
}
