/*
 * Builds a ChangeLoanNameViewModel for Koin as a Function2 that matches a definition's Scope
 * receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.loans.viewmodel.manage.ChangeLoanNameViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ChangeLoanNameViewModelFactory :
    Function2<Scope, ParametersHolder, ChangeLoanNameViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): ChangeLoanNameViewModel {
        return create(p1, p2)
    }

    /**
     * Its single dependency is looked up in the given scope by the constructor's parameter type,
     * so that type must be registered.
     */
    fun create(scope: Scope, parameters: ParametersHolder): ChangeLoanNameViewModel {
        return ChangeLoanNameViewModel(scope.get())
    }
}
