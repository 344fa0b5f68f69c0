/*
 * Wraps one SBSFoundationThemeConfigQuery as the sole input of SearchThemeUseCase.execute.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.entities.SBSFoundationThemeConfigQuery

class SearchThemeUseCaseRequestValue(
    val query: SBSFoundationThemeConfigQuery
)
