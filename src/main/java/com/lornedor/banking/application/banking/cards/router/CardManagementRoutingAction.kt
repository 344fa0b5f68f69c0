/*
 * Routes the card_management deep link to the card overview screen and reports the cards feature
 * identifier as its target. handleDeepLink only logs a debug line and reads nothing from the URI,
 * so all routing happens in createIntent.
 */
package com.lornedor.banking.application.banking.cards.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.core.configuration.feature.FeatureFlagsImplementation
import com.lornedor.foundation.common.configuration.router.DeepLinkRoutingAction
import com.lornedor.foundation.common.utils.SBSLogger

internal class CardManagementRoutingAction : DeepLinkRoutingAction() {

    override fun handleDeepLink(uri: Uri) {
        SBSLogger.debug(CardManagementRoutingAction.javaClass.name, "setParameters called")
    }

    override fun getPattern(): String = "card_management"

    /**
     * The target name is the cards feature identifier, not the pattern string.
     */
    override fun getTargetName() = FeatureFlagsImplementation.FEATURE_IDENTIFIERS.FEATURE_CARDS.identifier

    override fun createIntent(context: Context): Intent? {
        // buildIntentForAction may return null. In that case no flags are added and null goes back
        // to the caller.
        val intent: Intent? = RoutingActionIntent.buildIntentForAction(context, RoutingActionIntent.ACTION.CARD_OVERVIEW)
        intent?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
         return intent
    }

    companion object
}
