/*
 * Decides whether the user must be sent back through a start screen by combining the stored login
 * from a SessionControllerImpl with two timers: the shared SessionTimeout and a lazily injected
 * InactivitySessionTimeout. Lifecycle callers feed setActive and setPaused, which set an
 * app-expired flag; navigate then launches the router's start intent when no session exists, the
 * timeout has expired or that flag is set, unless setDebug(true) has disabled the check. stop and
 * refresh drive the shared timer, while observeState, start and clear drive the inactivity timer.
 */
package com.lornedor.foundation.auth.controller.session;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.controller.AppSessionController;
import com.lornedor.foundation.common.controller.SessionController;
import com.lornedor.foundation.common.coordinator.Router;
import com.lornedor.foundation.common.session.InactivitySessionTimeout;
import com.lornedor.foundation.common.session.SessionTimeout;
import com.lornedor.foundation.common.utils.SBSLogger;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * The type App session controller.
 */
public class AppSessionControllerImpl implements AppSessionController {

    private SessionController sessionController;
    private SessionTimeout sessionTimeout;
    /**
     * Resolved from Koin on the first getValue call in observeState, start or clear, not at
     * construction.
     */
    private Lazy inactivityTimeout = KoinJavaComponent.inject(InactivitySessionTimeout.class);
    private Boolean sessionExpired = false;
    private boolean sessionDisabled = false;


    /**
     * Instantiates a new App session controller.
     *
     * @param context the context
     */
    public AppSessionControllerImpl(Context context) {
        this.sessionController = new SessionControllerImpl(context);
        this.sessionTimeout = SessionTimeout.getInstance();
    }

    /**
     * Keeps the first router ever stored in the shared configuration; a different router passed
     * later is ignored.
     */
    private Router resolveRouter(ApplicationConfiguration configuration, Router router) {
        if (configuration.getRouter() == null) {
            configuration.setRouter(router);
        }
        return configuration.getRouter();
    }

    private boolean sessionExists() {
        // Each isLoggedIn call also loads the stored access token into the network client, so this
        // check carries that effect.
        SBSLogger.INSTANCE.debug("AppSessionController", "[sessionExists:" + sessionController.isLoggedIn() + "]");
        return sessionController.isLoggedIn();
    }

    @Override
    public void setActive(boolean isActive) {
        // setActive(false) clears the app-expired flag but leaves the shared timer's expired state
        // untouched.
        sessionExpired = isActive;
        if(isActive) {
            sessionTimeout.setExpired(true);
        }
    }

    @Override
    public void setPaused(boolean isPaused) {
        SBSLogger.INSTANCE.debug("AppSessionController", "[set app session is expired " + isPaused + "]");
        sessionTimeout.setExpired(isPaused);
        sessionExpired = isPaused;
    }

    @Override
    public void setDebug(boolean isDebug) {
        if(!isDebug) {
            // Leaving debug mode resets the inactivity timer before navigation checks are
            // re-enabled.
            start();
        }
        sessionDisabled = isDebug;
    }

    @Override
    public boolean navigate(Router router, String redirectUrl) {

        if (sessionDisabled) {
            return false;
        }
        // Stays put only when all three hold; for example, logged in with the timer running but
        // sessionExpired true still redirects.
        if (sessionExists() && !isSessionTimedOut() && !isAppExpired()) {
            return false;
        }
        SBSLogger.INSTANCE.debug("Timer session", "Session is expired");
        ApplicationConfiguration configuration = ApplicationConfiguration.getInstance();
        Context context = configuration.getContext();

        context.startActivity(resolveRouter(configuration, router).createStartIntent(context, redirectUrl ));
        return true;

    }

    @Override
    public void observeState(MutableLiveData isSessionActive) {
        ((InactivitySessionTimeout) inactivityTimeout.getValue()).startTimer(isSessionActive);
    }

    @Override
    public void start() {
        ((InactivitySessionTimeout) inactivityTimeout.getValue()).resetTimer();
    }

    @Override
    public boolean isActive() {
        // Unlike navigate, this ignores the app-expired flag, so it can report true while navigate
        // would still redirect.
        SBSLogger.INSTANCE.debug("AppSessionController", "[session valid is  " + (sessionExists() && !isSessionTimedOut()) + "]");
        return sessionExists() && !isSessionTimedOut();
    }

    @Override
    public void stop() {
        sessionTimeout.cancelTimer();
    }

    @Override
    public void clear() {
        ((InactivitySessionTimeout) inactivityTimeout.getValue()).cancelTimer();
    }

    @Override
    public void refresh() {
        sessionTimeout.startTimer();
    }

    public boolean isSessionTimedOut() {
        SBSLogger.INSTANCE.debug("AppSessionController", "[SessionIsExpired:" + sessionTimeout.isExpired() + "]");
        return sessionTimeout.isExpired();
    }

    public boolean isAppExpired() {
        return sessionExpired;
    }
}
