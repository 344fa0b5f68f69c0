/*
 * Builds a LetterOfCreditViewModel for Koin as a Function2 that matches a definition's Scope
 * receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.letterofcredit.viewmodel.LetterOfCreditViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LetterOfCreditViewModelFactory :
    Function2<Scope, ParametersHolder, LetterOfCreditViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LetterOfCreditViewModel {
        return create(p1, p2)
    }

    /**
     * The one constructor dependency is resolved from the scope by the parameter's type, and Koin
     * throws if it is missing.
     */
    fun create(scope: Scope, parameters: ParametersHolder): LetterOfCreditViewModel {
        return LetterOfCreditViewModel(scope.get())
    }
}
