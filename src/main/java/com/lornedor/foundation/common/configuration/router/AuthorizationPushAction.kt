/*
 * Routing action that matches one push pattern and opens the authorisation request screen.
 */
package com.lornedor.foundation.common.configuration.router

import android.content.Context
import android.content.Intent
import com.lornedor.foundation.confirmableoperations.authorisationrequest.ui.AuthorisationRequestActivity

class AuthorizationPushAction : PushRoutingAction() {

    /**
     * Pushes carrying exactly this identifier are routed here.
     */
    override fun getPattern(): String = "push_opt_web_authorization"

    override fun getAction(): RoutingAction.ACTION = RoutingAction.ACTION.OPEN_APP

    /**
     * The intent targets the activity class directly and adds no extras.
     */
    override fun createIntent(context: Context): Intent {
        return Intent(context, AuthorisationRequestActivity::class.java)
    }
}
