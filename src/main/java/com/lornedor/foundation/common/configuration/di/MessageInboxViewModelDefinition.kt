package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.message.viewmodel.MessageInboxViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for MessageInboxViewModel class
 *
 * Creates a [MessageInboxViewModel] instance for the view model definition.
 */
internal object MessageInboxViewModelDefinition : (Scope, ParametersHolder) -> MessageInboxViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MessageInboxViewModel {
        // Resolved by inferred constructor parameter type; a missing definition makes Koin throw
        // when this view model is requested.
        return MessageInboxViewModel(
            scope.get()
        )
    }
}
