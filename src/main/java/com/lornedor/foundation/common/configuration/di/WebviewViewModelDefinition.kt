package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.webview.viewmodel.WebviewViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for WebviewViewModel class
 *
 * Creates a [WebviewViewModel] instance for the view model definition.
 */
internal object WebviewViewModelDefinition : (Scope, ParametersHolder) -> WebviewViewModel {
    /**
     * No scope lookups and no use of params; each invocation yields a separate WebviewViewModel.
     */
    override fun invoke(scope: Scope, params: ParametersHolder): WebviewViewModel {
        return WebviewViewModel()
    }
}
