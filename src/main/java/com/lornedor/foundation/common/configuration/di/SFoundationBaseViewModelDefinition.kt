package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.base.SFoundationBaseViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for SFoundationBaseViewModel class
 *
 * Creates a [SFoundationBaseViewModel] instance for the view model definition.
 */
internal object SFoundationBaseViewModelDefinition : (Scope, ParametersHolder) -> SFoundationBaseViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): SFoundationBaseViewModel {
        // scope.get() infers its type from the constructor parameter, so resolution fails at
        // creation when that type has no registered definition.
        return SFoundationBaseViewModel(
            scope.get()
        )
    }
}
