package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.message.viewmodel.MessageViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for MessageViewModel class
 *
 * Creates a [MessageViewModel] instance for the view model definition.
 */
internal object MessageViewModelDefinition : (Scope, ParametersHolder) -> MessageViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MessageViewModel {
        // The one dependency is resolved by the constructor's parameter type; Koin throws if no
        // definition for that type exists.
        return MessageViewModel(
            scope.get()
        )
    }
}
