/*
 * Routes the payment deep link pattern to the payment overview screen, whose intent
 * RoutingActionIntent builds; the incoming Uri is only logged and never read.
 */
package com.lornedor.banking.application.banking.transaction.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lornedor.banking.application.banking.designElements.RoutingActionIntent
import com.lornedor.foundation.common.configuration.router.DeepLinkRoutingAction
import com.lornedor.foundation.common.utils.SBSLogger

class PaymentsRoutingAction : DeepLinkRoutingAction() {
    /**
     * Returns null when buildIntentForAction yields null, because the safe call then skips adding
     * the task flags.
     */
    override fun createIntent(context: Context): Intent? {
        return RoutingActionIntent
            .buildIntentForAction(
                context,
                RoutingActionIntent.ACTION.PAYMENT_OVERVIEW
            )?.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
    }

    override fun getPattern(): String {
        return "payment"
    }

    override fun handleDeepLink(deepLink: Uri) {
        SBSLogger.debug(PaymentsRoutingAction::class.java.simpleName, "setParameters")
    }
}
