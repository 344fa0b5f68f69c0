/*
 * Returns a new ShareAppViewModel to Koin; it takes no constructor arguments, so the scope and
 * parameters go unused.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.shareapp.viewmodel.ShareAppViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ShareAppViewModelDefinition : Function2<Scope, ParametersHolder, ShareAppViewModel> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): ShareAppViewModel =
        ShareAppViewModel()
}
