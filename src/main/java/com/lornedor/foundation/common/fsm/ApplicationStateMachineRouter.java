/*
 * Produces the application's start intent: it clears the in-memory cache and opens the activity
 * class of the SIGN_IN_ACTIVITY state on a fresh task. It passes itself along as the router extra.
 * The enum states read their activity classes from the ApplicationConfiguration that Koin injects,
 * at the moment the enum class initializes.
 */
package com.lornedor.foundation.common.fsm;

import android.content.Context;
import android.content.Intent;

import com.lornedor.foundation.common.coordinator.Router;
import com.lornedor.foundation.data.dao.client.MemoryCacheDAO;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Object responsible for managing main activity navigation, using state machine.
 *
 * @see ApplicationState
 */
public class ApplicationStateMachineRouter implements Router, Serializable {


    /**
     * Holds different activity states.
     */
    public enum ApplicationState {

        /**
         * SIGN_IN_ACTIVITY is bound to getHomeActivity and MAIN_ACTIVITY to getLoginActivity. The
         * configuration must be resolvable when this enum first loads, or its initialization
         * fails.
         */
        SIGN_IN_ACTIVITY(configurationLazy.getValue().getHomeActivity()), MAIN_ACTIVITY(configurationLazy.getValue().getLoginActivity());

        private Class activityClass;

        // Constructor
        ApplicationState(Class activityClass) {
            this.activityClass = activityClass;
        }

        public Class getActivityClass() {
            return activityClass;
        }
    }

    @Override
    public Intent createStartIntent(Context fragmentActivity, String extra) {

        // clear cache
        MemoryCacheDAO.getInstance().clear();


        HashMap<String, Serializable> extras = new HashMap<>(4);
        // Stores this router so the started activity can read it back; Router extends
        // Serializable, which putExtra needs for this value.
        extras.put("KEY_ROUTER", this);
        // Only non-null matters: any value, even an empty one, adds a fixed marker extra rather
        // than the passed text.
        if (extra != null) {
            extras.put("KEY_SHOW_INACTIVITY_MESSAGE", "KEY_SHOW_INACTIVITY_MESSAGE");
        }

        //create intent
        return createIntentWithFlags(fragmentActivity, ApplicationState.SIGN_IN_ACTIVITY.getActivityClass(), extras, Intent
                .FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

    }



}
