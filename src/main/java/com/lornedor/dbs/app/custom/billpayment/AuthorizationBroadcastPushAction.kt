/*
 * Routing action that, for pushes matching its pattern, tells the router to send a broadcast
 * instead of opening a screen.
 */
package com.lornedor.dbs.app.custom.billpayment

import android.content.Context
import android.content.Intent

import com.lornedor.foundation.common.configuration.router.PushRoutingAction
import com.lornedor.foundation.common.configuration.router.RoutingAction

/**
 * Push Action class that sends a broadcast when a web authorization push is received
 */
internal class AuthorizationBroadcastPushAction : PushRoutingAction() {

    override fun getPattern(): String {
        return "push_opt_web_authorization"
    }

    override fun getAction(): RoutingAction.ACTION {
        return RoutingAction.ACTION.SEND_BROADCAST
    }

    /**
     * The Intent sets no extras or component, so only its action identifies the broadcast to
     * receivers.
     */
    override fun createIntent(context: Context): Intent {
        return Intent(BROADCAST_ACTION_PUSHOTP_READY)
    }

    companion object {
        private const val BROADCAST_ACTION_PUSHOTP_READY = "com.gft.fidor.broadcastreceiver.PUSHOTP_READY"
    }
}
