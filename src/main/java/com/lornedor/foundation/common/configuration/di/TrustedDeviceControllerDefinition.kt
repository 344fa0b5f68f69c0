/*
 * Supplies Koin with a TrustedDeviceController constructed from the registered Android Context.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.trusteddevice.controller.TrustedDeviceController
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object TrustedDeviceControllerDefinition : Function2<Scope, ParametersHolder, TrustedDeviceController>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): TrustedDeviceController = scope.createTrustedDeviceController(parametersHolder)
}

/**
 * The return type is inferred from the constructor call, so it is exactly TrustedDeviceController,
 * and androidContext() needs Koin to be started with a Context.
 */
private fun Scope.createTrustedDeviceController(parametersHolder: ParametersHolder) = TrustedDeviceController(androidContext())
