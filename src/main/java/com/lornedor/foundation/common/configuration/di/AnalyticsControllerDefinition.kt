package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.analytics.AnalyticsController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * From the Scope we can retrieve any other type we have declared in other Koin modules
 * (i.e. Classes passed as constructor parameters in Dependency Injection)
 *
 */
internal object AnalyticsControllerDefinition :
    Function2<Scope, ParametersHolder, AnalyticsController> {

    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder,
    ) = scope.createAnalyticsController(parametersHolder)
}

/**
 * This has no constructor dependencies. Because it is registered as a single, the same controller
 * is shared until Koin restarts.
 */
private fun Scope.createAnalyticsController(
    parametersHolder: ParametersHolder
) = AnalyticsController()
