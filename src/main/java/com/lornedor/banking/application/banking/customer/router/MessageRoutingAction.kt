/*
 * A deep-link routing action for the message pattern that targets the message feature identifier
 * and opens the message inbox through RoutingActionIntent; deep-link URIs are only logged.
 */
package com.lornedor.banking.application.banking.customer.router

import android.content.Context
import android.content.Intent
import android.net.Uri

import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.banking.core.configuration.feature.FeatureFlagsImplementation
import com.lornedor.foundation.common.configuration.router.DeepLinkRoutingAction
import com.lornedor.foundation.common.utils.SBSLogger

class MessageRoutingAction : DeepLinkRoutingAction() {

    companion object {}

    override fun getTargetName(): String {
        return FeatureFlagsImplementation.FEATURE_IDENTIFIERS.FEATURE_MESSAGE.identifier
    }

    override fun createIntent(context: Context): Intent? {

        // NEW_TASK lets the intent start from a non-activity context, and CLEAR_TOP clears
        // activities above an existing inbox instance instead of stacking another one; a null
        // intent passes through unchanged.
        return RoutingActionIntent.getIntent(
            context,
            "message_inbox"
        )?.also { intent ->
            intent.addFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
        }
    }

    override fun getPattern(): String {
        return "message"
    }

    override fun handleDeepLink(uri: Uri) {
        SBSLogger.debug(MessageRoutingAction::class.simpleName ?: "", "setParameters")
    }
}
