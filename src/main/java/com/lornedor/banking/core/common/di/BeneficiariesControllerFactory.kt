/*
 * Supplies Koin with a BeneficiariesController through a Function2 that matches a definition's
 * Scope receiver and ParametersHolder.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.core.banking.beneficiaries.controller.exclude.BeneficiariesController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BeneficiariesControllerFactory :
    Function2<Scope, ParametersHolder, BeneficiariesController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): BeneficiariesController {
        return create(p1, p2)
    }

    /**
     * The controller is constructed directly, so no other bindings have to be registered for it.
     */
    fun create(scope: Scope, parameters: ParametersHolder): BeneficiariesController {
        return BeneficiariesController()
    }
}
