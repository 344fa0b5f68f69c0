/*
 * Builds a SelectPayeeByPaymentTypeViewModel for Koin as a Function2 that matches a definition's
 * Scope receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.payees.viewmodel.SelectPayeeByPaymentTypeViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SelectPayeeByPaymentTypeViewModelFactory :
    Function2<Scope, ParametersHolder, SelectPayeeByPaymentTypeViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): SelectPayeeByPaymentTypeViewModel {
        return create(p1, p2)
    }

    /**
     * The single constructor dependency is resolved from the scope by its inferred type, and Koin
     * throws if it is not bound.
     */
    fun create(scope: Scope, parameters: ParametersHolder): SelectPayeeByPaymentTypeViewModel {
        return SelectPayeeByPaymentTypeViewModel(scope.get())
    }
}
