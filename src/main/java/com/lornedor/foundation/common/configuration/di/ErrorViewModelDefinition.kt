package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.error.viewmodel.ErrorViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for ErrorViewModel class
 *
 * Creates an [ErrorViewModel] instance for the view model definition.
 */
internal object ErrorViewModelDefinition : (Scope, ParametersHolder) -> ErrorViewModel {
    /**
     * Parameters go unused; every call returns a new ErrorViewModel without resolving anything
     * from the scope.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): ErrorViewModel {
        return ErrorViewModel()
    }
}
