/*
 * Assembles a LandingPageViewModel for Koin by resolving five controllers from the calling scope:
 * biometric, session, app session, customer and app PIN.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.apppin.data.AppPinController
import com.lornedor.foundation.common.controller.AppSessionController
import com.lornedor.foundation.common.controller.SessionController
import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.landingpage.viewmodel.LandingPageViewModel
import com.lornedor.foundation.user.biometrics.BiometricController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object LandingPageViewModelDefinition :
    Function2<Scope, ParametersHolder, LandingPageViewModel> {
    /**
     * The lookups run in argument order, and any missing binding stops creation. The arguments are
     * positional, so their sequence must track the constructor. The parameters holder is unused.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): LandingPageViewModel =
        LandingPageViewModel(
            scope.get<BiometricController>(),
            scope.get<SessionController>(),
            scope.get<AppSessionController>(),
            scope.get<CustomerController>(),
            scope.get<AppPinController>()
        )
}
