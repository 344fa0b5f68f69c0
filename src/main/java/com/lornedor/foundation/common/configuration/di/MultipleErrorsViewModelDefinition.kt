package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.error.viewmodel.MultipleErrorsViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for MultipleErrorsViewModel class
 *
 * Creates a [MultipleErrorsViewModel] instance for the view model definition.
 */
internal object MultipleErrorsViewModelDefinition : (Scope, ParametersHolder) -> MultipleErrorsViewModel {
    /**
     * Ignores params and builds a fresh instance on every call, since this view model takes no
     * injected dependencies.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): MultipleErrorsViewModel {
        return MultipleErrorsViewModel()
    }
}
