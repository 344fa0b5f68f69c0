package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.apppin.unlockapppin.viewmodel.UnlockAppPinViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for UnlockAppPinViewModel class
 *
 * Creates an [UnlockAppPinViewModel] instance for the view model definition.
 *
 */
internal object UnlockAppPinViewModelDefinition : (Scope, ParametersHolder) -> UnlockAppPinViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): UnlockAppPinViewModel {
        // Resolution uses the constructor's parameter type, and creation fails with an exception
        // when no matching definition exists.
        return UnlockAppPinViewModel(
            scope.get()
        )
    }
}
