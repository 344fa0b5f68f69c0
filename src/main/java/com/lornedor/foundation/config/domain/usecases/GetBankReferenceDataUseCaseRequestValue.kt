/*
 * Wraps one GetBankReferenceDataQuery as the sole input of the use case.
 */
package com.lornedor.foundation.config.domain.usecases

import com.lornedor.foundation.config.domain.entities.GetBankReferenceDataQuery

class GetBankReferenceDataUseCaseRequestValue(
    val query: GetBankReferenceDataQuery
)
