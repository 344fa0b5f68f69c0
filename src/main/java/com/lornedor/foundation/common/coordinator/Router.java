package com.lornedor.foundation.common.coordinator;

import android.content.Context;
import android.content.Intent;

import com.lornedor.foundation.common.configuration.ApplicationConfiguration;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Defines an interface for objects responsible for managing activity navigation.
 */
public interface Router extends Serializable {


    /**
     * Application Configuration lazy initialization.
     */
    Lazy<ApplicationConfiguration> configurationLazy = KoinJavaComponent.inject(ApplicationConfiguration.class);


    /**
     * Method used to create initial application intent.
     *
     * @param fragmentActivity Reference fragmentActivity.
     * @param extra optional parameter
     * @return Application initial intent.
     */
    default Intent createStartIntent(Context fragmentActivity, String extra) {
        // Only routers that define an entry point override this; other implementations fail fast
        // here.
        throw new UnsupportedOperationException("You can only call this method from ApplicationStateMachineRouter");
    }

    /**
     * Intent shown once the account is locked: the application's start screen, on a new task,
     * with the locked-account message as its info snackbar.
     *
     * @param context Reference context.
     * @param extra   optional parameter, passed on to createStartIntent.
     * @return Start intent carrying the locked-account message.
     */
    default Intent getAccountLockedIntent(Context context, String extra) {
        Intent intent = createStartIntent(context, extra);
        intent.putExtra("KEY_SHOW_INFO_SNACKBAR", context.getString(com.lornedor.foundation.R.string.force_logout_user_locked));
        return intent;
    }

    /**
     * Method used to create intents with extras.
     *
     * @param fragmentActivity Reference to fragmentActivity.
     * @param activity         Activity
     * @param extras           Intent extra
     * @return Initialize new intent for activity.
     */
    default Intent createIntent(Context fragmentActivity, Class<?> activity, HashMap<String, Serializable> extras) {
        Intent intent = new Intent(fragmentActivity, activity);
        // A null map yields an intent with no extras rather than an exception.
        if (extras != null) {
            for (Map.Entry<String, Serializable> extra : extras.entrySet()) {
                // Each value is stored as a Serializable extra, so receivers must read it with the
                // same key and cast back.
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        return intent;
    }

    /**
     * Method used to create intents with flags.
     *
     * @param fragmentActivity Reference to fragmentActivity.
     * @param activity         Activity
     * @param extras           Intent extra
     * @param flags            Intent flags
     * @return Initialize new intent for activity.
     */
    default Intent createIntentWithFlags(Context fragmentActivity, Class<?> activity, HashMap<String, Serializable> extras,
                                         int flags) {
        Intent intent = createIntent(fragmentActivity, activity, extras);
        // setFlags replaces any flags already on the intent rather than adding to them.
        intent.setFlags(flags);
        return intent;
    }

}
