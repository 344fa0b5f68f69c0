/*
 * Declares a suspending locale update that takes the token separately from the request value.
 */
package com.lornedor.foundation.auth.domain.usecases

interface UpdatePostLoginLocaleUseCase {
    suspend fun updatePostLoginLocale(
        token: String,
        requestValue: UpdatePostLoginLocaleUseCaseRequestValue
    ): Any?
}
