/*
 * Exposes the Router through Koin by reading the applicationStateMachineRouter property of the
 * ApplicationConfiguration in scope, rather than constructing a new router.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.coordinator.Router
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object RouterDefinition : Function2<Scope, ParametersHolder, Router> {
    /**
     * ApplicationConfiguration must be resolvable; the router returned is whatever that
     * configuration holds at the time of the call.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): Router = scope.get<ApplicationConfiguration>().applicationStateMachineRouter
}
