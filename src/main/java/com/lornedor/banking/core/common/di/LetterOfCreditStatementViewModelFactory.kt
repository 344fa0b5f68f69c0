/*
 * Builds a LetterOfCreditStatementViewModel for Koin as a Function2 over a Scope and a
 * ParametersHolder, matching a definition lambda.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.letterofcredit.viewmodel.statement.LetterOfCreditStatementViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LetterOfCreditStatementViewModelFactory :
    Function2<Scope, ParametersHolder, LetterOfCreditStatementViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): LetterOfCreditStatementViewModel {
        return create(p1, p2)
    }

    /**
     * The constructor's single dependency is resolved from the scope by its inferred type, so that
     * type must be registered in the scope first.
     */
    fun create(scope: Scope, parameters: ParametersHolder): LetterOfCreditStatementViewModel {
        return LetterOfCreditStatementViewModel(scope.get())
    }
}
