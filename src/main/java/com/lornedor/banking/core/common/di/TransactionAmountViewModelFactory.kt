/*
 * Supplies Koin with a TransactionAmountViewModel through a Function2 that matches a definition's
 * Scope receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionAmountViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TransactionAmountViewModelFactory :
    Function2<Scope, ParametersHolder, TransactionAmountViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TransactionAmountViewModel {
        return create(p1, p2)
    }

    /**
     * The view model is built with no arguments, so it relies on no other binding in the scope.
     */
    fun create(scope: Scope, parameters: ParametersHolder): TransactionAmountViewModel {
        return TransactionAmountViewModel()
    }
}
