/*
 * Process-wide holder of app settings, shared through the single static instance that getInstance
 * returns. Setup code fills it through setters, and readers such as SFoundationBaseActivity pull
 * the context, home activity and session values from it. Almost every field is stored and returned
 * exactly as given, with no validation. getAppVersion is the one getter that computes a value,
 * lazily and only once a context is set. Nothing checks that a value was set, so a getter returns
 * null or zero until its setter has run.
 */
package com.lornedor.foundation.common.configuration;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.lornedor.foundation.common.configuration.feature.FeatureFlags;
import com.lornedor.foundation.common.coordinator.Router;
import com.lornedor.foundation.common.security.SecurityDetector;
import com.lornedor.foundation.data.network.entity.common.configuration.Environment;
import com.lornedor.foundation.lowcode.custom.extensibility.CustomLowCodeDependencies;
import com.lornedor.foundation.lowcode.view.navigation.NavigationActionDestinationInterface;

import java.util.List;

/**
 * Holds the configuration for the application.
 */
public class ApplicationConfiguration {
    /**
     * Single shared instance, reachable directly or through getInstance(), and all state below
     * lives as long as it does.
     */
    public static final ApplicationConfiguration instance = new ApplicationConfiguration();
    /**
     * Starts false and no method here changes it, so isLocked() returns false.
     */
    private boolean locked = false;

    private String googleApiKey;
    private CustomLowCodeDependencies lowCodeDependencies;
    private NavigationActionDestinationInterface navigationDestination;
    private FeatureFlags featureFlags;
    /**
     * Raw list kept as passed to setEntries, so later changes the caller makes to that same list
     * show through getEntries.
     */
    private List entries;
    private long timestamp;
    private Environment environment;
    /**
     * Read lazily by getAppVersion and, at class load, by SFoundationBaseActivity to build its
     * permission name.
     */
    private Context context;
    private Router router;
    private ContactsAccount contactsAccount;
    /**
     * SFoundationBaseActivity starts this class when a session error forces logout.
     */
    private Class homeActivity;
    private Class loginActivity;
    private SecurityDetector securityDetector;

    private String appName;
    private String appTitle;
    private String appVersion;
    private int sessionTimeout;
    private String flavor;
    private String buildType;
    private int iconRes;
    private int searchDelay;

    private String sessionKey;
    private int retryTime;
    private int inactivityTimeout;

    private boolean logEnabled;

    private String accessToken;
    private Intent launchIntent, pendingIntent;
    private Uri deepLink;
    /**
     * Raised by markInitialized and never lowered here.
     */
    private boolean initialized;

    public static ApplicationConfiguration getInstance() {
        return instance;
    }

    /**
     * Replaces any earlier environment with a new one built from the four values; for example, a
     * ttlSession of 30 is passed through to the Environment as 30.
     */
    public void setEnvironment(String name, String endpoint, String type, int ttlSession) {
        environment = new Environment(name, endpoint, type, ttlSession);
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSessionTimeout(int sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    /**
     * The delay in milliseconds before a confirmable action times out, stored as given.
     */
    public void setRetryTime(int retryTime) {
        this.retryTime = retryTime;
    }

    public void setRouter(Router router) {
        this.router = router;
    }

    public void setContactsAccount(ContactsAccount contactsAccount) {
        this.contactsAccount = contactsAccount;
    }

    public void setLogEnabled(boolean logEnabled) {
        this.logEnabled = logEnabled;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setFlavor(String flavor) {
        this.flavor = flavor;
    }

    public void setBuildType(String buildType) {
        this.buildType = buildType;
    }

    public void setLowCodeDependencies(CustomLowCodeDependencies lowCodeDependencies) {
        this.lowCodeDependencies = lowCodeDependencies;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public void setFeatureFlags(FeatureFlags featureFlags) {
        this.featureFlags = featureFlags;
    }

    public void setGoogleApiKey(String googleApiKey) {
        this.googleApiKey = googleApiKey;
    }

    public void setLoginActivity(Class loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setInactivityTimeout(int inactivityTimeout) {
        this.inactivityTimeout = inactivityTimeout;
    }

    public void setPendingIntent(Intent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public void setNavigationDestination(NavigationActionDestinationInterface navigationDestination) {
        this.navigationDestination = navigationDestination;
    }

    public void setLaunchIntent(Intent launchIntent) {
        this.launchIntent = launchIntent;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    public void setDeepLink(Uri deepLink) {
        this.deepLink = deepLink;
    }

    public void setEntries(List entries) {
        this.entries = entries;
    }

    public void setSearchDelay(int searchDelay) {
        this.searchDelay = searchDelay;
    }

    public void setSecurityDetector(SecurityDetector securityDetector) {
        this.securityDetector = securityDetector;
    }

    public void setHomeActivity(Class homeActivity) {
        this.homeActivity = homeActivity;
    }

    public void markInitialized() {
        this.initialized = true;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public int getSessionTimeout() {
        return this.sessionTimeout;
    }

    public void setSessionKey(String sessionKey) {
        this.sessionKey = sessionKey;
    }

    /**
     * Widens the stored int, so setRetryTime(3000) makes this return 3000L.
     */
    public long getRetryTime() {
        return this.retryTime;
    }

    public Router getRouter() {
        return this.router;
    }

    public Context getContext() {
        return this.context;
    }

    public CustomLowCodeDependencies getLowCodeDependencies() {
        return lowCodeDependencies;
    }

    public String getAccessToken() {
        return this.accessToken;
    }

    public Environment getEnvironment() {
        return environment;
    }

    public FeatureFlags getFeatureFlags() {
        return this.featureFlags;
    }

    public String getGoogleApiKey() {
        return this.googleApiKey;
    }

    public Class getLoginActivity() {
        return this.loginActivity;
    }

    /**
     * Once a context is set, the first call reads the version and later calls return that value.
     * While context is null it returns null and tries again on the next call.
     */
    public String getAppVersion() {
        // Nothing sets appVersion: it is read from the package (HMS tokens are asked for under it).
        if (appVersion == null && context != null) appVersion = new com.lornedor.foundation.update.AppVersion(context).getVersionName();
        return appVersion;
    }

    public int getInactivityTimeout() {
        return inactivityTimeout;
    }

    public Intent getPendingIntent() {
        return pendingIntent;
    }

    public NavigationActionDestinationInterface getNavigationDestination() {
        return navigationDestination;
    }

    /**
     * Alias of getNavigationDestination that returns the same field. getCustomLowCodeDependencies
     * and getApplicationStateMachineRouter likewise return the same fields as their counterparts.
     */
    public NavigationActionDestinationInterface getNavigationActionDestination() {
        return navigationDestination;
    }

    public CustomLowCodeDependencies getCustomLowCodeDependencies() {
        return lowCodeDependencies;
    }

    public Router getApplicationStateMachineRouter() {
        return router;
    }

    public Intent getLaunchIntent() {
        return launchIntent;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public int getIconRes() {
        return iconRes;
    }

    public Uri getDeepLink() {
        return deepLink;
    }

    public List getEntries() {
        return entries;
    }

    public int getSearchDelay() {
        return searchDelay;
    }

    public SecurityDetector getSecurityDetector() {
        return securityDetector;
    }

    public Class getHomeActivity() {
        return homeActivity;
    }

    public boolean isLocked() {
        return locked;
    }

    public long getTimestamp() {
        return this.timestamp;
    }
}
