/*
 * Forwards the token and the locale parameters, taken out of the request value, to the auth
 * repository and returns its result. The token string is passed through exactly as given, with no
 * formatting or checks here.
 */
package com.lornedor.foundation.auth.domain.usecases

import com.lornedor.foundation.auth.domain.interfaces.repositories.SBSFoundationAuthRepository

class DefaultUpdatePostLoginLocaleUseCase(
    private val authRepository: SBSFoundationAuthRepository
) : UpdatePostLoginLocaleUseCase {

    override suspend fun updatePostLoginLocale(
        token: String,
        requestValue: UpdatePostLoginLocaleUseCaseRequestValue
    ): Any {
       return authRepository.updatePostLoginLocale(token, requestValue.requestParameters)
    }
}
