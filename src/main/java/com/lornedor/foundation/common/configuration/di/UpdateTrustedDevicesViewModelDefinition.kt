/*
 * Builds an UpdateTrustedDevicesViewModel for Koin from the TrustedDeviceController and
 * NotificationsServiceController in scope.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController
import com.lornedor.foundation.trusteddevice.viewmodel.UpdateTrustedDevicesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UpdateTrustedDevicesViewModelDefinition :
    Function2<Scope, ParametersHolder, UpdateTrustedDevicesViewModel> {
    /**
     * The trusted-device controller comes before the notifications controller, matching the
     * constructor's parameter order; both are looked up again from the scope on each call.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): UpdateTrustedDevicesViewModel =
        UpdateTrustedDevicesViewModel(scope.get<TrustedDeviceController>(), scope.get<NotificationsServiceController>())
}
