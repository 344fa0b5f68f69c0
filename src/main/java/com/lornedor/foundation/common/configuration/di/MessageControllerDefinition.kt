/*
 * Supplies Koin with a MessageController that needs no dependencies, ignoring both the scope and
 * the call parameters.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.message.data.controller.MessageController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

/**
 * DI for MessageController class
 *
 * Creates a single [MessageController] instance
 */
internal object MessageControllerDefinition : (Scope, ParametersHolder) -> MessageController {
    override fun invoke(scope: Scope, params: ParametersHolder): MessageController {
        // Each call builds a fresh instance, so any sharing comes only from how this definition is
        // registered.
        return MessageController()
    }
}
