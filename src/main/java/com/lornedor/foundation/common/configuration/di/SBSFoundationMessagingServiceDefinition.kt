package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.router.controller.SBSFoundationMessagingService
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dependencies for the SBSFoundationMessagingService singleton
 */
internal object SBSFoundationMessagingServiceDefinition :
    Function2<Scope, ParametersHolder, SBSFoundationMessagingService> {

    /**
     * Resolved through a single, so every consumer that asks Koin for
     * SBSFoundationMessagingService gets one instance per Koin start.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = scope.createMessagingService(parametersHolder)
}

/**
 * From the Scope we can retrieve any other type we have declared in other Koin modules
 * (i.e. Classes passed as constructor parameters in Dependency Injection)
 *
 */
private fun Scope.createMessagingService(
    parametersHolder: ParametersHolder,
) = SBSFoundationMessagingService()
