/*
 * Supplies Koin with a PaymentController through a Function2 that matches a definition's Scope
 * receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.core.banking.payment.controller.PaymentController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PaymentControllerFactory : Function2<Scope, ParametersHolder, PaymentController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): PaymentController {
        return create(p1, p2)
    }

    /**
     * The controller is constructed directly with no scope lookups, so it depends on no other
     * binding.
     */
    fun create(scope: Scope, parameters: ParametersHolder): PaymentController {
        return PaymentController()
    }
}
