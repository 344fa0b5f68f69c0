/*
 * Builds a SelectPayeeByPaymentTypeViewModel the same way as
 * SelectPayeeByPaymentTypeViewModelFactory, as a Function2 usable as a Koin definition.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeByPaymentTypeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SelectPayeeByPaymentTypeViewModelFactory2Factory :
    Function2<Scope, ParametersHolder, SelectPayeeByPaymentTypeViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SelectPayeeByPaymentTypeViewModel {
        return create(p1, p2)
    }

    /**
     * The constructor dependency is taken from the given scope by its inferred type, so that type
     * must be registered before this runs.
     */
    fun create(scope: Scope, parameters: ParametersHolder): SelectPayeeByPaymentTypeViewModel {
        return SelectPayeeByPaymentTypeViewModel(scope.get())
    }
}
