/*
 * Produces a SetUpTrustedDeviceViewModel for Koin, injecting the TrustedDeviceController obtained
 * from the calling scope.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController
import com.lornedor.foundation.trusteddevice.viewmodel.SetUpTrustedDeviceViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SetUpTrustedDeviceViewModelDefinition :
    Function2<Scope, ParametersHolder, SetUpTrustedDeviceViewModel> {
    /**
     * Creation fails if no TrustedDeviceController is registered; injection parameters are not
     * consulted.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SetUpTrustedDeviceViewModel =
        SetUpTrustedDeviceViewModel(scope.get<TrustedDeviceController>())
}
