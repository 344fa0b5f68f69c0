/*
 * Builds a PrivacyAndSecurityViewModel for Koin from a NotificationsServiceController and a
 * BiometricController taken from the scope.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.privacysecurity.viewmodel.PrivacyAndSecurityViewModel
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PrivacyAndSecurityViewModelDefinition :
    Function2<Scope, ParametersHolder, PrivacyAndSecurityViewModel> {
    /**
     * The notifications controller is passed first and the biometric controller second, matching
     * the constructor's parameter order.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PrivacyAndSecurityViewModel =
        PrivacyAndSecurityViewModel(scope.get<NotificationsServiceController>(), scope.get<BiometricController>())
}
