/*
 * Factory function object that returns a fresh SendInviteController on each invocation.
 */
package com.lornedor.foundation.common.configuration.di

import com.lornedor.foundation.sme.invite.data.controller.SendInviteController
import org.koin.core.parameter.ParametersHolder
import org.koin.core.scope.Scope

internal object SendInviteControllerFactory : (Scope, ParametersHolder) -> SendInviteController {
    /**
     * Scope and parameters go unused, so every call yields an independent instance.
     */
    override fun invoke(
        scope: Scope,
        parameters: ParametersHolder
    ): SendInviteController = SendInviteController()
}
