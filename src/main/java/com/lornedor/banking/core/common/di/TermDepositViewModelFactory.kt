/*
 * Builds a TermDepositViewModel for Koin as a Function2 that matches a definition's Scope receiver
 * and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.products.viewmodel.termdeposit.TermDepositViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TermDepositViewModelFactory :
    Function2<Scope, ParametersHolder, TermDepositViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): TermDepositViewModel {
        return create(p1, p2)
    }

    /**
     * Its one dependency is resolved from the scope by the constructor's parameter type, and Koin
     * throws if it is missing.
     */
    fun create(scope: Scope, parameters: ParametersHolder): TermDepositViewModel {
        return TermDepositViewModel(scope.get())
    }
}
