/*
 * Supplies Koin with a CardController through a Function2 that matches a definition's Scope
 * receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.core.banking.cards.controller.CardController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CardControllerFactory : Function2<Scope, ParametersHolder, CardController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CardController {
        return create(p1, p2)
    }

    /**
     * There are no scope lookups, and each call returns a newly constructed controller.
     */
    fun create(scope: Scope, parameters: ParametersHolder): CardController {
        return CardController()
    }
}
