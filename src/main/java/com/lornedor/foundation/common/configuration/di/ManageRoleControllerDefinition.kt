/*
 * Supplies Koin with a new ManageRoleController that takes no dependencies.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.sme.managerole.data.controller.ManageRoleController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * This object is declared without internal, unlike the other definition objects beside it, so code
 * outside this module can also reference it.
 */
object ManageRoleControllerDefinition : Function2<Scope, ParametersHolder, ManageRoleController>{
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): ManageRoleController {
        return scope.createManageRoleController(parametersHolder)
    }
}

private fun Scope.createManageRoleController(parametersHolder: ParametersHolder) = ManageRoleController()
