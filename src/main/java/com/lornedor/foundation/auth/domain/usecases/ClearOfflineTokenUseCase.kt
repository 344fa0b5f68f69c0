/*
 * Declares one operation that clears the stored offline token.
 */
package com.lornedor.foundation.auth.domain.usecases

interface ClearOfflineTokenUseCase {
    fun clearOfflineToken()
}
