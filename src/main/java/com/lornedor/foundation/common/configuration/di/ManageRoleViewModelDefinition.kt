package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.sme.managerole.viewmodel.ManageRoleViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for ManageRoleViewModel class
 *
 * Creates a [ManageRoleViewModel] instance for the view model definition.
 */
internal object ManageRoleViewModelDefinition : (Scope, ParametersHolder) -> ManageRoleViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ManageRoleViewModel {
        // Both lookups are inferred from constructor parameter types, so reordering those
        // parameters needs no change in this call.
        return ManageRoleViewModel(
            scope.get(),
            scope.get()
        )
    }
}
