package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.consentmanagement.viewmodel.ConsentMoreInfoViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for ConsentMoreInfoViewModel class
 *
 * Creates a [ConsentMoreInfoViewModel] instance for the view model definition.
 *
 */
internal object ConsentMoreInfoViewModelDefinition : (Scope, ParametersHolder) -> ConsentMoreInfoViewModel {
    /**
     * Construction needs nothing from the scope, and any parameters passed at injection time are
     * silently ignored here.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ConsentMoreInfoViewModel {
        return ConsentMoreInfoViewModel()
    }
}
