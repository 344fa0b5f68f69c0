/*
 * Implements an interface without members, so this class adds no behavior.
 */
package com.lornedor.foundation.auth.domain.usecases

class DefaultSavePasswordWithBiometricUseCase : SavePasswordWithBiometricUseCase {
}
