/*
 * Supplies Koin with a BiometricController whose concrete type is BiometricsControllerImpl, built
 * on the registered Android Context.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.user.biometrics.BiometricController
import com.lornedor.foundation.user.biometrics.BiometricsControllerImpl
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object BiometricControllerDefinition : Function2<Scope, ParametersHolder, BiometricController>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): BiometricController = scope.createBiometricController(parametersHolder)
}

/**
 * The declared return type is BiometricController, so the implementation class stays hidden behind
 * it for anything that receives this result.
 */
private fun Scope.createBiometricController(parametersHolder: ParametersHolder): BiometricController = BiometricsControllerImpl(androidContext())
