package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.consentmanagement.viewmodel.ManageConsentViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for ManageConsentViewModel class
 *
 * Creates a [ManageConsentViewModel] instance for the view model definition.
 *
 */
internal object ManageConsentViewModelDefinition : (Scope, ParametersHolder) -> ManageConsentViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): ManageConsentViewModel {
        // The dependency type comes from ManageConsentViewModel's constructor; if nothing is
        // registered for it, creation throws instead of returning.
        return ManageConsentViewModel(
            scope.get()
        )
    }
}
