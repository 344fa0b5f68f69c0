package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.message.viewmodel.MessageDetailViewModel
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for MessageDetailViewModel class
 *
 * Creates a [MessageDetailViewModel] instance for the view model definition.
 */
internal object MessageDetailViewModelDefinition : (Scope, ParametersHolder) -> MessageDetailViewModel {
    override fun invoke(scope: Scope, params: ParametersHolder): MessageDetailViewModel {
        // The single get() takes the type MessageDetailViewModel's constructor expects; an
        // unregistered type makes creation throw.
        return MessageDetailViewModel(
            scope.get()
        )
    }
}
