/*
 * Matches deep links as a whole-string regex when isRegexMatch is true, otherwise by substring.
 * Subclasses supply the pattern and handle the matched Uri.
 */
package com.lornedor.foundation.common.configuration.router;

import android.net.Uri;

/**
 * A routing action matched against deep links.
 */
public abstract class DeepLinkRoutingAction implements RoutingAction {
    @Override
    public boolean matches(String link) {
        if(isRegexMatch()) {
            return link.matches(getPattern());
        }
        return link.contains(getPattern());
    }

    public abstract String getPattern();

    public abstract void handleDeepLink(Uri uri);
}
