/*
 * Supplies Koin with a TransactionsListViewModel through a Function2 that matches a definition's
 * Scope receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionsListViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TransactionsListViewModelFactory :
    Function2<Scope, ParametersHolder, TransactionsListViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TransactionsListViewModel {
        return create(p1, p2)
    }

    /**
     * The view model is built with no arguments, so it relies on no other binding in the scope.
     */
    fun create(scope: Scope, parameters: ParametersHolder): TransactionsListViewModel {
        return TransactionsListViewModel()
    }
}
