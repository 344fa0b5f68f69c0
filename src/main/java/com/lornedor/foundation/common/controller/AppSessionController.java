/*
 * Contract for an app-session controller. Lifecycle calls drive the session and flag setters
 * adjust its mode. navigate takes a Router and app name and returns a boolean, and observeState is
 * handed a LiveData to post state into.
 */
package com.lornedor.foundation.common.controller;

import androidx.lifecycle.MutableLiveData;

import com.lornedor.foundation.common.coordinator.Router;

public interface AppSessionController {

    void start();
    void refresh();
    void stop();
    boolean isActive();

    void setActive(boolean active);

    void setDebug(boolean debug);

    void setPaused(boolean paused);

    void clear();

    boolean navigate(Router router, String appName);


    /**
     * Notify about state change
     * @param mutableLiveData the state
     */
    void observeState(MutableLiveData mutableLiveData);

}
