/*
 * Wraps one SBSFoundationLanguageConfigQuery as the sole input of SearchLanguageUseCase.execute.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.entities.SBSFoundationLanguageConfigQuery

class SearchLanguageUseCaseRequestValue(
    val query: SBSFoundationLanguageConfigQuery
)
