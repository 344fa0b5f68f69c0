/*
 * Supplies a Koin definition function that builds a new FinanceController on each call, ignoring
 * both the scope and the parameters passed in.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.core.banking.transfer.controller.FinanceController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object FinanceControllerDefinition : Function2<Scope, ParametersHolder, FinanceController> {
    override fun invoke(scope: Scope, parameterHolder: ParametersHolder) =
        FinanceController()
}
