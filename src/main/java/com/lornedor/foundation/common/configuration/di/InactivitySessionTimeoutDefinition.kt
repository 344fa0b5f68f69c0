package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.session.InactivitySessionTimeout
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object InactivitySessionTimeoutDefinition:
    Function2<Scope, ParametersHolder, InactivitySessionTimeout> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): InactivitySessionTimeout =
          scope.createInactivitySessionTimeout(parametersHolder)
}

/**
 * From the Scope we can retrieve any other type we have declared in other Koin modules
 */
private fun Scope.createInactivitySessionTimeout(parametersHolder: ParametersHolder): InactivitySessionTimeout =
    InactivitySessionTimeout(ApplicationConfiguration.getInstance().inactivityTimeout)
