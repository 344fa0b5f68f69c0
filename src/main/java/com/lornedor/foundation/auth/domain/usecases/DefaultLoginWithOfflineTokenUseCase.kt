/*
 * Implements LoginWithOfflineTokenUseCase, which has no members, so the body is empty.
 */
package com.lornedor.foundation.auth.domain.usecases

class DefaultLoginWithOfflineTokenUseCase : LoginWithOfflineTokenUseCase {
}
