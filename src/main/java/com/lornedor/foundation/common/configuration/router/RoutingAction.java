package com.lornedor.foundation.common.configuration.router;

import android.content.Context;
import android.content.Intent;

import com.lornedor.foundation.common.configuration.ApplicationConfiguration;

import java.io.Serializable;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * An action that routes a matched link to an {@link Intent}.
 */
public interface RoutingAction extends Serializable {
    /**
     * Kinds of routing; getAction returns OPEN_APP unless an implementation overrides it.
     */
    enum ACTION {
        OPEN_WEB,
        OPEN_APP,
        SEND_BROADCAST
    }

    /**
     * The current configuration
     */
    Lazy<ApplicationConfiguration> configuration = KoinJavaComponent.inject(ApplicationConfiguration.class);

    /**
     * Creates the {@link Intent} associated to this {@link RoutingAction}.
     * @param context a context
     * @return the corresponding intent
     */
    Intent createIntent(Context context);

    /**
     * Returns true if the link is matched by this {@link RoutingAction}
     * @param link the link
     * @return true if the link is matched by this {@link RoutingAction}
     */
    boolean matches(String link);

    /**
     * The name of the target, null by default.
     * @return the target name
     */
    default String getTargetName() {
        // Null means the action names no target.
        return null;
    }

    /**
     * Returns true if it's allowed
     * @return true if it's allowed
     */
    default boolean isEnabled() {
        // Implementations are enabled unless they override this.
        return true;
    }

    /**
     * Returns true if the match is done on a regex, false if done on a substring
     * @return true if the match is done on a regex, false if done on a substring
     */
    default boolean isRegexMatch() {
        // False gives substring matching. DeepLinkRoutingAction honours this flag, but
        // PushRoutingAction does not.
        return false;
    }

    /**
     * Returns the routing action
     * @return the routing action
     */
    default RoutingAction.ACTION getAction() {
        return ACTION.OPEN_APP;
    }
}
