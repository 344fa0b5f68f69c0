/*
 * Builds a CardLinkedAccountViewModel for Koin, shaped as a Function2 over a Scope and a
 * ParametersHolder like a definition lambda.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.application.banking.cards.viewmodel.CardLinkedAccountViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardLinkedAccountViewModelFactory :
    Function2<Scope, ParametersHolder, CardLinkedAccountViewModel> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CardLinkedAccountViewModel {
        return create(p1, p2)
    }

    /**
     * The one constructor dependency comes from scope.get, inferred from the parameter type, and
     * Koin throws when the scope has no matching binding.
     */
    fun create(scope: Scope, parameters: ParametersHolder): CardLinkedAccountViewModel {
        return CardLinkedAccountViewModel(scope.get())
    }
}
