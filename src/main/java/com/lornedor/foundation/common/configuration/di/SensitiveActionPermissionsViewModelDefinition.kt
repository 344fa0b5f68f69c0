/*
 * Supplies Koin with a SensitiveActionPermissionsViewModel built from the scope's
 * NotificationsServiceController and BiometricController.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.confirmableoperations.sensitiveactionpermissions.viewmodel.SensitiveActionPermissionsViewModel
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SensitiveActionPermissionsViewModelDefinition : Function2<Scope, ParametersHolder, SensitiveActionPermissionsViewModel> {
    /**
     * It takes the same two controllers as the privacy-and-security definition, in the same order,
     * so both view models resolve the same bindings from a given scope.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SensitiveActionPermissionsViewModel =
        SensitiveActionPermissionsViewModel(scope.get<NotificationsServiceController>(), scope.get<BiometricController>())


}
