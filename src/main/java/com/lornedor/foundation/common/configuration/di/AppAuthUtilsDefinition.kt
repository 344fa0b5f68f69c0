/*
 * Supplies Koin with an AppAuthUtils built around the Android Context registered at startup.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.landingpage.utils.AppAuthUtils
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AppAuthUtilsDefinition : Function2<Scope, ParametersHolder, AppAuthUtils>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder) = scope.createAppAuthUtils(parametersHolder)
}

/**
 * androidContext() resolves only once Koin was started with androidContext(...), as
 * SBSFoundationModule does.
 */
private fun Scope.createAppAuthUtils(parametersHolder: ParametersHolder) = AppAuthUtils(
    context = androidContext()
)
