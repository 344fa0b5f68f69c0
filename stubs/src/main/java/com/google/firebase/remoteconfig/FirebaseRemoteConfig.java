// Stand-in for Firebase Remote Config (com.google.firebase:firebase-config), which no Maven registry
// serves. Only the members the project calls. There is no Remote Config server: the values are the
// in-app defaults, read from the XML resource given to setDefaultsAsync (the <defaultsMap> format:
// <entry><key>..</key><value>..</value></entry>). A fetch takes the defaults as the fetched template
// (at most once per minimum fetch interval), with the values published on the console over them: the
// system properties remoteconfig.KEY (a run sets them); activation makes the fetched values the active ones,
// and getString answers from the active values, then the defaults, then "".
// Tasks are the real com.google.android.gms.tasks ones (play-services-tasks).
package com.google.firebase.remoteconfig;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;

import org.xmlpull.v1.XmlPullParser;

import java.util.HashMap;
import java.util.Map;

public class FirebaseRemoteConfig {

    private static final String TAG = "FirebaseRemoteConfig";

    private static FirebaseRemoteConfig instance;

    private final Context context;

    private final Map<String, String> defaults = new HashMap<>();
    private Map<String, String> fetched;
    private final Map<String, String> active = new HashMap<>();
    private long lastFetchMillis = -1;
    private FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

    private FirebaseRemoteConfig(Context context) {
        this.context = context;
    }

    /** The instance of the default FirebaseApp (or, before one is set up, of the running application). */
    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            instance = new FirebaseRemoteConfig(applicationContext());
        }
        return instance;
    }

    private static Context applicationContext() {
        try {
            return FirebaseApp.getInstance().getApplicationContext();
        } catch (IllegalStateException noDefaultApp) {
            try {
                return (Context) Class.forName("android.app.ActivityThread")
                        .getMethod("currentApplication").invoke(null);
            } catch (ReflectiveOperationException e) {
                throw noDefaultApp;
            }
        }
    }

    public synchronized Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        this.settings = settings;
        return Tasks.forResult(null);
    }

    public Task<Void> setDefaultsAsync(int resourceId) {
        Map<String, String> parsed;
        try {
            parsed = parseDefaults(context.getResources(), resourceId);
        } catch (Exception e) {
            Log.w(TAG, "defaults could not be read", e);
            return Tasks.forException(e);
        }
        synchronized (this) {
            defaults.clear();
            defaults.putAll(parsed);
        }
        return Tasks.forResult(null);
    }

    /** Completes with true when the fetched values differ from the active ones and replaced them. */
    public synchronized Task<Boolean> fetchAndActivate() {
        long now = System.currentTimeMillis();
        if (fetched == null || lastFetchMillis < 0
                || now - lastFetchMillis >= settings.getMinimumFetchIntervalInSeconds() * 1000L) {
            fetched = new HashMap<>(defaults);
            for (String name : System.getProperties().stringPropertyNames()) {
                if (name.startsWith("remoteconfig.")) fetched.put(name.substring("remoteconfig.".length()), System.getProperty(name));
            }
            lastFetchMillis = now;
        }
        boolean changed = !active.equals(fetched);
        if (changed) {
            active.clear();
            active.putAll(fetched);
        }
        return Tasks.forResult(changed);
    }

    public synchronized String getString(String key) {
        String value = active.get(key);
        if (value == null) {
            value = defaults.get(key);
        }
        return value == null ? "" : value;
    }

    private static Map<String, String> parseDefaults(Resources resources, int resourceId) throws Exception {
        Map<String, String> values = new HashMap<>();
        try (XmlResourceParser parser = resources.getXml(resourceId)) {
            String tag = null;
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG) {
                    tag = parser.getName();
                } else if (event == XmlPullParser.END_TAG) {
                    if ("entry".equals(parser.getName())) {
                        if (key != null) {
                            values.put(key, value == null ? "" : value);
                        }
                        key = null;
                        value = null;
                    }
                    tag = null;
                } else if (event == XmlPullParser.TEXT && tag != null) {
                    if ("key".equals(tag)) {
                        key = parser.getText();
                    } else if ("value".equals(tag)) {
                        value = parser.getText();
                    }
                }
            }
        }
        return values;
    }
}
