/*
 * Supplies Koin with an AppPinController constructed from the registered Android Context.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.apppin.data.AppPinController
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppPinControllerDefinition : Function2<Scope, ParametersHolder, AppPinController>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AppPinController = scope.createAppPinController(parametersHolder)
}

/**
 * Unlike the other create functions here, this one is public, so other code holding a Koin Scope
 * can build an AppPinController the same way.
 */
fun Scope.createAppPinController(parametersHolder: ParametersHolder): AppPinController = AppPinController(androidContext())
