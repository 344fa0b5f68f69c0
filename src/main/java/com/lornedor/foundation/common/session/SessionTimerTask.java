/*
 * One-shot task scheduled by SessionTimeout.startTimer; when it fires on the timer thread, it logs
 * and marks the owning SessionTimeout as expired.
 */
package com.lornedor.foundation.common.session;

import com.lornedor.foundation.common.utils.SBSLogger;

import java.util.TimerTask;

/**
 * Class to handle user session timer functions
 *
 */

class SessionTimerTask extends TimerTask {
    private SessionTimeout sessionTimeout;

    public SessionTimerTask(SessionTimeout sessionTimeout) {
        this.sessionTimeout = sessionTimeout;
    }

    @Override
    public void run() {
        SBSLogger.instance.debug("SessionTimeout", "setting session to expired");
        sessionTimeout.setExpired(true);
    }
}
