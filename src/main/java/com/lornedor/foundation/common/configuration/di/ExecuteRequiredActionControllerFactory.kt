/*
 * Koin-style factory function that builds a new ExecuteRequiredActionController each time it is
 * invoked.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.auth.controller.ExecuteRequiredActionController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object ExecuteRequiredActionControllerFactory : (Scope, ParametersHolder) ->
ExecuteRequiredActionController {
    /**
     * Both the scope and the parameters are ignored, since the controller takes no constructor
     * arguments.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): ExecuteRequiredActionController = ExecuteRequiredActionController()
}
