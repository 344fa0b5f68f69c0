/*
 * Implements GetConsentsStageConfigurationUseCase by passing the request value's two fields into
 * the repository's consent stage call.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository

class DefaultGetConsentsStageConfigurationUseCase(
    private val configRepository: SBSFoundationConfigRepository
) : GetConsentsStageConfigurationUseCase {

    /**
     * The return type is inferred as Any from the repository method, and an empty identifier list
     * is passed on as is.
     */
    override suspend fun execute(params: GetConsentsStageConfigUseCaseRequestValue) =
        configRepository.getConsentsStageConfiguration(params.consentIdentifier, params.includeLocaleSpecificAttributes)

}
