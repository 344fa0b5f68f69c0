package com.lornedor.foundation.common.configuration.router

import android.content.Context
import android.content.Intent
import com.lornedor.foundation.confirmableoperations.authorisationrequest.ui.AuthorisationRequestActivity

/**
 * Routes pushes with the pattern below by opening the app on the authorisation request screen.
 */
class AuthorizationPushAction : PushRoutingAction() {

    override val pattern: String
        get() = "push_opt_web_authorization"

    override val action: RoutingAction.ACTION
        get() = RoutingAction.ACTION.OPEN_APP

    override fun createIntent(context: Context): Intent {
        return Intent(context, AuthorisationRequestActivity::class.java)
    }
}
