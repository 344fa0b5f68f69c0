/*
 * Supplies Koin with a TransactionDateViewModel through a Function2 that matches a definition's
 * Scope receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.transaction.viewmodel.TransactionDateViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TransactionDateViewModelFactory :
    Function2<Scope, ParametersHolder, TransactionDateViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TransactionDateViewModel {
        return create(p1, p2)
    }

    /**
     * The view model is built with no arguments, so it relies on no other binding in the scope.
     */
    fun create(scope: Scope, parameters: ParametersHolder): TransactionDateViewModel {
        return TransactionDateViewModel()
    }
}
