/*
 * Builds a new UserConsentController whenever it is invoked as a Koin definition lambda.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.consentmanagement.controller.UserConsentController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserConsentControllerFactory : (Scope, ParametersHolder) ->
UserConsentController {
    /**
     * Neither argument is read, and the returned controllers share no state.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): UserConsentController = UserConsentController()
}
