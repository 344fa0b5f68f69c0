/*
 * Supplies Koin with an EmptyScreenViewModel through a Function2 that matches a definition's Scope
 * receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.emptyscreen.EmptyScreenViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EmptyScreenViewModelFactory :
    Function2<Scope, ParametersHolder, EmptyScreenViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): EmptyScreenViewModel {
        return create(p1, p2)
    }

    /**
     * No other bindings are needed, because the view model is constructed without arguments.
     */
    fun create(scope: Scope, parameters: ParametersHolder): EmptyScreenViewModel {
        return EmptyScreenViewModel()
    }
}
