/*
 * Builds a ManageLoanViewModel for Koin as a Function2 that matches a definition's Scope receiver
 * and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.loans.viewmodel.manage.ManageLoanViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ManageLoanViewModelFactory :
    Function2<Scope, ParametersHolder, ManageLoanViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ManageLoanViewModel {
        return create(p1, p2)
    }

    /**
     * Its one dependency comes from scope.get, typed by the constructor parameter, so that type
     * must be bound in the scope.
     */
    fun create(scope: Scope, parameters: ParametersHolder): ManageLoanViewModel {
        return ManageLoanViewModel(scope.get())
    }
}
