/*
 * Matches when the action string contains the subclass pattern; isRegexMatch is never consulted.
 */
package com.lornedor.foundation.common.configuration.router;

public abstract class PushRoutingAction implements RoutingAction {
    @Override
    public boolean matches(String action) {
        return action.contains(getPattern());
    }

    public abstract String getPattern();
}
