/*
 * Maps a deep link pattern to an intent that opens TransactionActivity; the link carries no
 * parameters, since handleDeepLink only writes a debug log.
 */
package com.lornedor.banking.application.banking.transaction.router

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.lornedor.banking.application.banking.transaction.view.TransactionActivity
import com.lornedor.foundation.common.configuration.router.DeepLinkRoutingAction
import com.lornedor.foundation.common.utils.SBSLogger

class MainAccountRoutingAction : DeepLinkRoutingAction() {

    override fun createIntent(context: Context): Intent {
        return Intent(context, TransactionActivity::class.java).apply {
            // NEW_TASK lets a non-activity context start it; CLEAR_TOP reuses an existing instance
            // by finishing activities above it.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
        }
    }

    override fun getPattern(): String {
        return "main_account"
    }

    override fun handleDeepLink(deepLink: Uri) {
        SBSLogger.debug(MainAccountRoutingAction::class.java.simpleName, "setParameters")
    }
}
