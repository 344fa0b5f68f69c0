/*
 * Wraps the locale parameters that the update use case forwards to the repository along with the
 * token.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.data.network.entity.auth.PostLoginLocaleRequestParameters

class UpdatePostLoginLocaleUseCaseRequestValue(
    val requestParameters: PostLoginLocaleRequestParameters
)
