/*
 * Wraps one GetMasterListQuery as the sole input of GetMasterListUseCase.execute.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.entities.GetMasterListQuery

class GetMasterListUseCaseRequestValue(
    val query: GetMasterListQuery
)
