/*
 * Binds the CustomerController type to a UserCustomerController built from the SessionController
 * resolved in the Koin scope, in the Function2 form of a definition.
 */
package com.lornedor.banking.core.common.di

import com.lornedor.banking.core.banking.customer.controller.UserCustomerController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.customer.controller.CustomerController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object CustomerControllerFactory : Function2<Scope, ParametersHolder, CustomerController> {
    override fun invoke(p1: Scope, p2: ParametersHolder): CustomerController {
        return create(p1, p2)
    }

    /**
     * The explicit type argument ties the lookup to SessionController bindings, and Koin throws if
     * none is registered.
     */
    fun create(scope: Scope, parameters: ParametersHolder): CustomerController {
        return UserCustomerController(
            scope.get<SessionController>()
        )
    }
}
