/*
 * Empty implementation; its interface declares no operations to provide.
 */
package com.lornedor.foundation.auth.domain.usecases

class DefaultSaveIfOfflineTokenUseCase : SaveIfOfflineTokenUseCase {
}
