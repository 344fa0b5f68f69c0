/*
 * Constructs a BiometricEnableViewModel for Koin from two scope lookups: a BiometricController and
 * an AppSessionController.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.biometrics.viewmodel.BiometricEnableViewModel
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BiometricEnableViewModelDefinition :
    Function2<Scope, ParametersHolder, BiometricEnableViewModel> {
    /**
     * The arguments are positional, so their order here must follow the view model's constructor;
     * the parameters holder is not read.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BiometricEnableViewModel =
        BiometricEnableViewModel(
            scope.get<BiometricController>(),
            scope.get<AppSessionController>()
        )
}
