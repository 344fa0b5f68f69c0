/*
 * Empty interface; it declares no operations for implementers.
 */
package com.lornedor.foundation.auth.domain.usecases

interface SavePasswordWithBiometricUseCase {
}
