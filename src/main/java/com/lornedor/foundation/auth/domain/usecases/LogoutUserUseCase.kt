/*
 * Declares one suspending logout that takes a request value and returns a nullable, untyped
 * result.
 */
package com.lornedor.foundation.auth.domain.usecases

interface LogoutUserUseCase {
    suspend fun logoutUser(requestValue: LogoutUserUseCaseRequestValue): Any?
}
