/*
 * Maps the TokenController type in Koin to a new TokenManager instance.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.auth.controller.TokenManager
import com.lornedor.foundation.common.controller.TokenController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Dependencies for the TokenController singleton
 */
internal object TokenControllerDefinition : Function2<Scope, ParametersHolder, TokenController> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TokenController = scope.createTokenController(parametersHolder)
}

/**
 * The declared return type is TokenController, so consumers depend on that type and not on
 * TokenManager, and TokenManager is built without any dependencies.
 */
private fun Scope.createTokenController(parametersHolder: ParametersHolder): TokenController = TokenManager()
