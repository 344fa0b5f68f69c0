/*
 * Builds an AccountGoalViewModel in the Function2 shape that Koin uses for definitions: a Scope
 * receiver plus a ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.account.viewmodel.AccountGoalViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AccountGoalViewModelFactory :
    Function2<Scope, ParametersHolder, AccountGoalViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): AccountGoalViewModel {
        return create(p1, p2)
    }

    /**
     * The single constructor argument is resolved from the scope by its inferred type, so Koin
     * throws if that type is not bound.
     */
    fun create(scope: Scope, parameters: ParametersHolder): AccountGoalViewModel {
        return AccountGoalViewModel(scope.get())
    }
}
