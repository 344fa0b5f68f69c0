/*
 * Implements the memberless DisableBiometricLoginUseCase with an empty class body.
 */
package com.lornedor.foundation.auth.domain.usecases

class DefaultDisableBiometricLoginUseCase : DisableBiometricLoginUseCase {
}
