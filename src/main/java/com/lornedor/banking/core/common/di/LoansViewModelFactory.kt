/*
 * Supplies Koin with a LoansViewModel through a Function2 shaped like a definition over a Scope
 * and a ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.loans.viewmodel.listing.LoansViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LoansViewModelFactory : Function2<Scope, ParametersHolder, LoansViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LoansViewModel {
        return create(p1, p2)
    }

    /**
     * The view model is constructed with no arguments, so nothing else must be bound.
     */
    fun create(scope: Scope, parameters: ParametersHolder): LoansViewModel {
        return LoansViewModel()
    }
}
