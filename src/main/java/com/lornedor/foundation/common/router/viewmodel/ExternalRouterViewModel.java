/*
 * Default ExternalRouterActivity.ViewModel. It delegates URI and push lookups to the RoutingParser
 * and decides whether the resulting action may go straight to its target. Both fields stay null
 * until init is called, so init must run before the routing methods.
 */
package com.lornedor.foundation.common.router.viewmodel;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.lifecycle.ViewModel;

import com.lornedor.foundation.common.configuration.router.RoutingAction;
import com.lornedor.foundation.common.controller.AppSessionController;
import com.lornedor.foundation.common.router.RoutingParser;
import com.lornedor.foundation.common.router.view.ExternalRouterActivity;
import com.lornedor.foundation.common.utils.SBSLogger;
import com.lornedor.foundation.data.network.entity.common.router.PushNotification;

/**
 * Implementation view model for external router activity.
 */

public class ExternalRouterViewModel extends ViewModel implements ExternalRouterActivity.ViewModel {

    private AppSessionController sessionController;

    private RoutingParser parser;

    public ExternalRouterViewModel() {
    }

    @Override
    public void init(AppSessionController sessionController, RoutingParser parser) {
        this.sessionController = sessionController;
        this.parser = parser;
    }

    @Override
    public RoutingAction routeFromUri(Uri uri) {
        return parser.findDeepLinkAction(uri);
    }

    @Override
    public RoutingAction routeFromPush(PushNotification pushNotification) {
        return parser.findPushAction(pushNotification);
    }

    @Override
    public Intent createIntent(Context context, RoutingAction routingAction) {
        // With no active session, any action other than SEND_BROADCAST is redirected to the
        // parser's target class. The session controller is unpaused and the original action is
        // passed as KEY_ROUTING_ACTION. Broadcasts skip this check and always use the action's own
        // intent.
        if (!isSessionValid() && routingAction.getAction() != RoutingAction.ACTION.SEND_BROADCAST) {
            sessionController.setPaused(false);
            Intent intent = new Intent(context, parser.getTargetClass());
            intent.putExtra("KEY_ROUTING_ACTION", routingAction);
            SBSLogger.instance.debug("ExternalRouterViewModel", "is not session valid. Redirect to authenticate class");
            return intent;
        }
        Intent intent = routingAction.createIntent(context);
        SBSLogger.instance.debug("ExternalRouterViewModel", "is session valid. Routing to target class");
        return intent;
    }

    /**
     * Reports the controller's active state, or false when init has not supplied a controller,
     * which sends non-broadcast actions down the redirect path.
     */
    public boolean isSessionValid() {
        if (sessionController != null) {
            return sessionController.isActive();
        }
        return false;
    }
}
