package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository

class DefaultSearchThemeUseCase : SearchThemeUseCase {

    /**
     * This is lateinit, so reading it before it is assigned throws
     * UninitializedPropertyAccessException; execute requires it to be set first.
     */
    private lateinit var configRepository: SBSFoundationConfigRepository

    override suspend fun execute(requestValue: SearchThemeUseCaseRequestValue): Any {
        return configRepository.searchTheme(requestValue.query)
    }
}
