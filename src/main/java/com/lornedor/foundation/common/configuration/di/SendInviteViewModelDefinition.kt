package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.sme.invite.viewmodel.SendInviteViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for SendInviteViewModel class
 *
 * Creates a [SendInviteViewModel] instance for the view model definition.
 *
 */
internal object SendInviteViewModelDefinition : (Scope, ParametersHolder) -> SendInviteViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): SendInviteViewModel {
        // Injection-time parameters are ignored; the only input is one scope lookup typed by the
        // constructor.
        return SendInviteViewModel(
            scope.get()
        )
    }
}
