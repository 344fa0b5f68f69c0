/*
 * Tracks whether the user session has expired, using a single java.util.Timer that runs a
 * SessionTimerTask after timeoutMillis to mark the session expired. expired starts true, so
 * startTimer schedules nothing until setExpired(false) is called. Each start cancels the previous
 * timer, which restarts the countdown. The instance methods are synchronized because the task sets
 * the flag from the timer thread.
 */
package com.lornedor.foundation.common.session;

import com.lornedor.foundation.common.configuration.ApplicationConfiguration;
import com.lornedor.foundation.common.utils.SBSLogger;

import java.util.Timer;

/**
 * Class that handles session timeout values
 */

public class SessionTimeout {
    private int timeoutMillis;
    private Timer timer;
    private SessionTimerTask timerTask;
    private static SessionTimeout instance;
    private boolean initialCheck = true;
    private boolean expired = true;

    /**
     * Constructs Session Timeout parameters
     *
     */

    public SessionTimeout(int timeoutMillis) {
        this.timeoutMillis = timeoutMillis;
    }

    public static SessionTimeout getInstance() {
        if(instance == null) {
            instance = new SessionTimeout(ApplicationConfiguration.getInstance().getSessionTimeout());
        }
        return instance;
    }

    public synchronized void cancelTimer() {
        if(timer != null && !expired) {
            SBSLogger.instance.debug("SessionTimeout","canceling task");
            timer.cancel();
            timer = null;
        }
    }

    /**
     * The first call after construction reports not expired, even though expired starts true. It
     * also clears initialCheck, so later calls return the real flag.
     */
    public synchronized boolean isExpired() {
        if(initialCheck){
            initialCheck = false;
            return false;
            }
        return expired;
    }

    public synchronized void setExpired(boolean expired) {
        this.expired = expired;
    }

    public synchronized void startTimer() {
        if (!expired) {
            if (timer != null) {
                timer.cancel();
            }

            timer = new Timer();
            timerTask = new SessionTimerTask(this);
            timer.schedule(timerTask, timeoutMillis);
            SBSLogger.instance.debug("SessionTimeout", "starting timer task");
        }
    }
}
