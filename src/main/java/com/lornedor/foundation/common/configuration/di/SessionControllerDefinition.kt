package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.auth.controller.session.SessionControllerImpl
import com.lornedor.foundation.common.controller.SessionController
import org.koin.android.ext.koin.androidContext
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Binds SessionController to a SessionControllerImpl built from this scope's Android context;
 * callers only get the SessionController type.
 */
internal object SessionControllerDefinition :
    Function2<Scope, ParametersHolder, SessionController> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SessionController {
        return SessionControllerImpl(scope.androidContext())
    }
}
