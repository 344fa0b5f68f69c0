/*
 * Supplies Koin with an AppSessionControllerImpl, typed as the AppSessionController interface and
 * built from the scope's Android context; the call parameters are ignored.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.auth.controller.session.AppSessionControllerImpl
import com.lornedor.foundation.common.controller.AppSessionController
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for AppSessionController class
 *
 * Creates a single [AppSessionController] instance
 */
internal object AppSessionControllerDefinition : (Scope, ParametersHolder) -> AppSessionController {
    override fun invoke(scope: Scope, params: ParametersHolder): AppSessionController {
        // androidContext() only resolves when Koin was started with an Android context registered.
        return AppSessionControllerImpl(
            scope.androidContext()
        )
    }
}
