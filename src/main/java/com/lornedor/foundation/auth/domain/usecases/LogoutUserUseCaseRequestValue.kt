/*
 * Wraps the LogoutUserQuery that the logout use case hands to the repository.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.data.network.entity.auth.LogoutUserQuery

class LogoutUserUseCaseRequestValue(
    val query: LogoutUserQuery
)
