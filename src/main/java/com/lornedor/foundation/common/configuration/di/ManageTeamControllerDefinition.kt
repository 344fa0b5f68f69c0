/*
 * Supplies Koin with a new ManageTeamController that needs nothing from the graph.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.sme.manageteam.data.controller.ManageTeamController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Each call to invoke returns a fresh instance, and whether Koin reuses it depends on how the
 * definition is registered, as single or factory.
 */
internal object ManageTeamControllerDefinition : Function2<Scope, ParametersHolder, ManageTeamController>{
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ManageTeamController {
        return scope.createManageTeamController(parametersHolder)
    }
}

private fun Scope.createManageTeamController(parametersHolder: ParametersHolder) = ManageTeamController()
