/*
 * Builds a PushOTPController for Koin whose security tool is a PushOTPSecurityWrapper bound to the
 * registered Android Context.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPController
import com.lornedor.foundation.confirmableoperations.pushotp.PushOTPSecurityWrapper
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object PushOTPControllerDefinition : Function2<Scope, ParametersHolder, PushOTPController>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): PushOTPController = scope.createPushOTPController(parametersHolder)
}

/**
 * This function is public, so any Scope holder can create the controller, and each call also
 * creates a new PushOTPSecurityWrapper instead of resolving one from the graph.
 */
fun Scope.createPushOTPController(parametersHolder: ParametersHolder): PushOTPController = PushOTPController(
    securityTool = PushOTPSecurityWrapper(context = androidContext())
)
