/*
 * Creates an SMSVerificationViewModel for Koin, passing it the CustomerController and
 * NotificationsServiceController resolved from the calling scope.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.common.controller.NotificationsServiceController
import com.lornedor.foundation.customer.controller.CustomerController
import com.lornedor.foundation.smsverification.viewmodel.SMSVerificationViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SMSVerificationViewModelDefinition :
    Function2<Scope, ParametersHolder, SMSVerificationViewModel> {
    /**
     * Both lookups happen on every invocation; the parameters holder is ignored, so callers cannot
     * supply either controller directly.
     */
    override fun invoke(scope: Scope, parametersHolder: ParametersHolder): SMSVerificationViewModel =
        SMSVerificationViewModel(scope.get<CustomerController>(), scope.get<NotificationsServiceController>())
}
