/*
 * Builds an AuthorisationPendingViewModel for Koin with no dependencies; it reads neither the
 * scope nor the injection parameters.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.confirmableoperations.authorisationpending.viewmodel.AuthorisationPendingViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * Its type matches Koin's definition signature, so the object can be registered directly in place
 * of a lambda.
 */
internal object AuthorisationPendingViewModelDefinition :
    Function2<Scope, ParametersHolder, AuthorisationPendingViewModel> {
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): AuthorisationPendingViewModel =
        AuthorisationPendingViewModel()
}
