package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.sme.manageteam.viewmodel.ManageTeamViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for ManageTeamViewModel class
 *
 * Creates a [ManageTeamViewModel] instance for the view model definition.
 */
internal object ManageTeamViewModelDefinition : (Scope, ParametersHolder) -> ManageTeamViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ManageTeamViewModel {
        // One dependency, looked up by the constructor parameter type; absence of a matching
        // definition throws.
        return ManageTeamViewModel(
            scope.get()
        )
    }
}
