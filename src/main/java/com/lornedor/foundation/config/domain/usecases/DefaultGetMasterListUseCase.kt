/*
 * Implements GetMasterListUseCase by forwarding the wrapped GetMasterListQuery to the repository's
 * getMasterList and returning its result unchanged.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.interfaces.SBSFoundationConfigRepository

class DefaultGetMasterListUseCase(
    private val configRepository: SBSFoundationConfigRepository
) : GetMasterListUseCase {

    override suspend fun execute(requestValue: GetMasterListUseCaseRequestValue): Any {
        return configRepository.getMasterList(requestValue.query)
    }

}
