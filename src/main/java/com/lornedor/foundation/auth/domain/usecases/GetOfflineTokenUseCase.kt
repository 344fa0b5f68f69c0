/*
 * Declares a synchronous, non-suspending read of a nullable offline token.
 */
package com.lornedor.foundation.auth.domain.usecases

interface GetOfflineTokenUseCase {
    fun getOfflineToken(): String?
}
