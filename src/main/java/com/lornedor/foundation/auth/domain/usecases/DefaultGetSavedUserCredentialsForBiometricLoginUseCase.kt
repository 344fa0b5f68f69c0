/*
 * Empty class satisfying an interface that declares no members.
 */
package com.lornedor.foundation.auth.domain.usecases

class DefaultGetSavedUserCredentialsForBiometricLoginUseCase :
    GetSavedUserCredentialsForBiometricLoginUseCase {
}
