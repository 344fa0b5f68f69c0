/*
 * Selects the first configured routing action that matches an incoming deep link or push command
 * and whose target feature flag is enabled. Both lookups scan the list in its given order, so
 * earlier entries win over later ones, and both return null when nothing matches.
 */
package com.lornedor.foundation.common.router;

import android.net.Uri;

import com.lornedor.foundation.common.configuration.feature.FeatureFlags;
import com.lornedor.foundation.common.configuration.router.DeepLinkRoutingAction;
import com.lornedor.foundation.common.configuration.router.PushRoutingAction;
import com.lornedor.foundation.common.configuration.router.RoutingAction;
import com.lornedor.foundation.data.network.entity.common.router.PushNotification;

import java.util.List;

public class RoutingParser {

    final FeatureFlags featureFlags;
    final List<RoutingAction> routingActions;
    final Class targetClass;

    public RoutingParser(List<RoutingAction> routingActions, Class targetClass, FeatureFlags featureFlags) {
        this.featureFlags = featureFlags;
        this.routingActions = routingActions;
        this.targetClass = targetClass;
    }

    private boolean isFeatureEnabled(String featureName) {
        return featureFlags.isEnabled(featureName);
    }

    /**
     * Find deep link routing action matching the uri and the feature is enabled
     * @param uri
     * @return The deep link routing action
     */
    public RoutingAction findDeepLinkAction(Uri uri) {
        // A deep link matches either on its path alone or on the full URI string; only the
        // selected action is handed the URI, and this happens before it is returned.
        for (RoutingAction action : routingActions) {
            if (action instanceof DeepLinkRoutingAction &&
                    (action.matches(uri.getPath()) || action.matches(uri.toString()))
                    && isFeatureEnabled(action.getTargetName())) {
                ((DeepLinkRoutingAction) action).handleDeepLink(uri);
                return action;
            }
        }
        return null;
    }

    /**
     * Find push routing action matching the command and the feature is enabled
     * @param pushNotification
     * @return The push routing action
     */
    public RoutingAction findPushAction(PushNotification pushNotification) {
        // Unlike the deep link lookup, a push match only tests the notification's command and does
        // not call anything on the action.
        for (RoutingAction action : routingActions) {
            if (action instanceof PushRoutingAction &&
                    action.matches(pushNotification.getCommand())
                    && isFeatureEnabled(action.getTargetName())) {
                return action;
            }
        }
        return null;
    }

    public Class getTargetClass() {
        return targetClass;
    }
}
