/*
 * Creates an AuthorisationRequestViewModel for Koin, resolving the BiometricController from the
 * requesting scope when the view model is built.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.confirmableoperations.authorisationrequest.viewmodel.AuthorisationRequestViewModel
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object AuthorisationRequestViewModelDefinition :
    Function2<Scope, ParametersHolder, AuthorisationRequestViewModel> {
    /**
     * Resolution fails if no BiometricController is registered, so that binding must exist in the
     * loaded modules before this view model is requested.
     */
    override fun invoke(
        scope: Scope,
        parametersHolder: ParametersHolder
    ): AuthorisationRequestViewModel = AuthorisationRequestViewModel(scope.get<BiometricController>())
}
