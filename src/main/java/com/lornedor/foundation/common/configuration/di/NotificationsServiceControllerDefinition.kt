/*
 * Registers push notification handling with Koin: callers ask for NotificationsServiceController
 * and receive a PushNotificationsController built on the Android Context.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.common.router.controller.PushNotificationsController
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object NotificationsServiceControllerDefinition : Function2<Scope, ParametersHolder, NotificationsServiceController>{
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): NotificationsServiceController = scope.createPushNotificationsController(parametersHolder)
}

/**
 * The return type is widened to NotificationsServiceController, so only that type's members are
 * visible through this definition, and androidContext() requires Koin to be started with a
 * Context.
 */
private fun Scope.createPushNotificationsController(parametersHolder: ParametersHolder): NotificationsServiceController = PushNotificationsController(androidContext())
