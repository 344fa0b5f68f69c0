/*
 * Empty implementation of GetIfBiometricLoginSavedUseCase, which itself declares nothing to
 * implement.
 */
package com.lornedor.foundation.auth.domain.usecases

class DefaultGetIfBiometricLoginSavedUseCase : GetIfBiometricLoginSavedUseCase {
}
