/*
 * Provides Koin with an EnableNotificationViewModel wired to the NotificationsServiceController
 * found in the calling scope.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.notification.viewmodel.EnableNotificationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object EnableNotificationViewModelDefinition :
    Function2<Scope, ParametersHolder, EnableNotificationViewModel> {
    /**
     * Injection parameters are dropped; the controller comes only from the scope, so a caller
     * cannot override it per request.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): EnableNotificationViewModel =
        EnableNotificationViewModel(scope.get<NotificationsServiceController>())
}
