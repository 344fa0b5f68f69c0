package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.profile.viewmodel.ManageProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for ManageProfileViewModel class
 *
 * Creates a [ManageProfileViewModel] instance for the view model definition.
 */
internal object ManageProfileViewModelDefinition : (Scope, ParametersHolder) -> ManageProfileViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ManageProfileViewModel {
        // Each get() is typed by the constructor parameter at its position, so two parameters of
        // one type would receive the same definition.
        return ManageProfileViewModel(
            scope.get(),
            scope.get(),
            scope.get(),
            scope.get()
        )
    }
}
