/*
 * A routing action matched by the push_encrypted_opt pattern that sends a broadcast with a fixed
 * action string instead of starting an activity.
 */
package com.lornedor.banking.application.banking.confirmable.router

import android.content.Context
import android.content.Intent

import com.lornedor.foundation.common.configuration.router.PushRoutingAction
import com.lornedor.foundation.common.configuration.router.RoutingAction

class PushOTPWaitingRoutingAction : PushRoutingAction() {
    override fun getAction(): RoutingAction.ACTION {
        return RoutingAction.ACTION.SEND_BROADCAST
    }

    override fun createIntent(context: Context): Intent? {
        return Intent("com.gft.fidor.broadcastreceiver.PUSHOTP_READY")
    }

    override fun getPattern(): String {
        return "push_encrypted_opt"
    }
}
