/*
 * Handles pushes that match the card_authorizations pattern by opening the application's
 * configured login activity in a new task.
 */
package com.lornedor.banking.application.banking.cards.router

import android.content.Context
import android.content.Intent
import com.lornedor.foundation.common.configuration.ApplicationConfiguration
import com.lornedor.foundation.common.configuration.router.PushRoutingAction
import com.lornedor.foundation.common.configuration.router.RoutingAction

internal class CardAuthorizationPushRoutingAction : PushRoutingAction() {

    override fun getPattern(): String = "card_authorizations"

    override fun createIntent(context: Context): Intent? {
        // The cast expects the shared routing configuration to hold an ApplicationConfiguration.
        // Any other type throws ClassCastException here.
        val activity = (RoutingAction.configuration.value as ApplicationConfiguration).loginActivity

        val intent = Intent(context, activity)
        // NEW_TASK allows the start from a non-activity context. CLEAR_TOP drops activities above
        // an existing login instance.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_NEW_TASK)

        return intent
    }

    companion object
}
