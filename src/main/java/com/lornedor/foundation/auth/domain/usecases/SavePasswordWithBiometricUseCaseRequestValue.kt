/*
 * Empty class with no properties, so it carries no values.
 */
package com.lornedor.foundation.auth.domain.usecases

class SavePasswordWithBiometricUseCaseRequestValue {
}
