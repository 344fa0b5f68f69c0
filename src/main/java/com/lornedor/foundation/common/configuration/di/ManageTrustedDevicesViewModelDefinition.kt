/*
 * Supplies a ManageTrustedDevicesViewModel to Koin, built around the TrustedDeviceController
 * resolved from the scope.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController
import com.lornedor.foundation.trusteddevice.viewmodel.ManageTrustedDevicesViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ManageTrustedDevicesViewModelDefinition :
    Function2<Scope, ParametersHolder, ManageTrustedDevicesViewModel> {
    /**
     * The set-up and update trusted-device definitions resolve the same controller type; they get
     * one shared instance only if that controller is registered as a single.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ManageTrustedDevicesViewModel =
        ManageTrustedDevicesViewModel(scope.get<TrustedDeviceController>())
}
