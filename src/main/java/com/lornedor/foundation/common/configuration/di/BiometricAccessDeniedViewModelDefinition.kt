/*
 * Produces a BiometricAccessDeniedViewModel for Koin without consulting the scope; injection
 * parameters are ignored.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.biometrics.viewmodel.BiometricAccessDeniedViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BiometricAccessDeniedViewModelDefinition :
    Function2<Scope, ParametersHolder, BiometricAccessDeniedViewModel> {
    /**
     * Each call constructs a new instance; whether Koin reuses it depends on how this definition
     * is registered.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): BiometricAccessDeniedViewModel =
        BiometricAccessDeniedViewModel()
}
