package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.sme.selectprofile.viewmodel.SelectProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for SelectProfileViewModel class
 *
 * Creates a [SelectProfileViewModel] instance for the view model definition.
 */
internal object SelectProfileViewModelDefinition : (Scope, ParametersHolder) -> SelectProfileViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): SelectProfileViewModel {
        // Takes nothing from the scope or params; each call constructs an independent
        // SelectProfileViewModel instance.
        return SelectProfileViewModel()
    }
}
