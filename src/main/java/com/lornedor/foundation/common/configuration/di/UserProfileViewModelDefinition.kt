/*
 * Hands Koin a UserProfileViewModel constructed with the CustomerController resolved from the
 * calling scope.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.profile.viewmodel.UserProfileViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object UserProfileViewModelDefinition :
    Function2<Scope, ParametersHolder, UserProfileViewModel> {
    /**
     * Injection parameters are ignored, and a missing CustomerController binding makes creation
     * fail.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): UserProfileViewModel =
        UserProfileViewModel(scope.get<CustomerController>())
}
