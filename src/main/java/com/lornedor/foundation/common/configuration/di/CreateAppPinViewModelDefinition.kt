package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.apppin.createpin.viewmodel.CreateAppPinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for CreateAppPinViewModel class
 *
 * Creates a [CreateAppPinViewModel] instance for the view model definition.
 *
 */
internal object CreateAppPinViewModelDefinition : (Scope, ParametersHolder) -> CreateAppPinViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): CreateAppPinViewModel {
        // The dependency is resolved by the type CreateAppPinViewModel's constructor declares;
        // Koin throws if none is registered.
        return CreateAppPinViewModel(
            scope.get()
        )
    }
}
