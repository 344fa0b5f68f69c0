/*
 * Maps the generic wrapped resource callbacks for a card-secrets response onto secrets-specific
 * callbacks, and forwards error, offline, loading and finish events unchanged.
 */
package com.lornedor.banking.application.banking.cards.viewmodel.model

import android.content.Context

import com.lornedor.banking.core.banking.cards.api.networkentities.FlowsCardSecretsResponse
import com.lornedor.banking.core.banking.cards.entities.Secrets
import com.lornedor.banking.core.banking.cards.entities.toSecrets
import com.lornedor.foundation.data.ResourceActionsWrapped

class SecretsAction(
    context: Context,
    onSecretsLoaded: (secrets: Secrets) -> Unit,
    onGenericError: (error: Throwable?) -> Unit,
    onOfflineError: (error: Throwable?) -> Unit,
    onLoading: () -> Unit,
    onFinishLoading: () -> Unit
) :
    ResourceActionsWrapped<FlowsCardSecretsResponse>(
        context, {
            val card = it?.data
            /**
             * Secrets are built only when both the response and its card attributes exist;
             * otherwise the load is reported as a generic error with a null cause.
             */
            if (it != null && card?.attributes != null) {
                onSecretsLoaded(it.toSecrets())
            } else {
                onGenericError(null)
            }
        }, {
            onGenericError(it)
        }, {
            onOfflineError(it)
        }, onLoading = {
            onLoading()
        },
        onFinishLoading = {
            onFinishLoading()
        })
