package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dependencies for the ApplicationConfiguration singleton
 */
internal object ApplicationConfigurationDefinition :
    Function2<Scope, ParametersHolder, ApplicationConfiguration> {

    /**
     * Koin does not build this object. It hands out whatever getInstance returns, so its lifetime
     * follows getInstance rather than Koin.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ): ApplicationConfiguration = scope.createApplicationConfiguration(parametersHolder)
}

/**
 * From the Scope we can retrieve any other type we have declared in other Koin modules
 * (i.e. Classes passed as constructor parameters in Dependency Injection)
 *
 */
private fun Scope.createApplicationConfiguration(
    parametersHolder: ParametersHolder,
) = ApplicationConfiguration.getInstance()
