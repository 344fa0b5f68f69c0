/*
 * Drives the injected session controller from process lifecycle events: stop refreshes then clears
 * the session, and start stops it and navigates through the router. Registration happens in the
 * constructor, so a null lifecycle leaves the listener receiving no events.
 */
package com.lornedor.foundation.common.lifecycle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.lornedor.foundation.common.controller.AppSessionController;
import com.lornedor.foundation.common.coordinator.Router;

import kotlin.Lazy;

import org.koin.java.KoinJavaComponent;

/**
 * Listen to the process lifecycle
 */
public class ProcessLifecycleListener implements LifecycleObserver {
    private Lazy<AppSessionController> sessionController = KoinJavaComponent.inject(AppSessionController.class);
    private Router router;

    public ProcessLifecycleListener(Router router, Lifecycle lifecycle) {
        this.router = router;
        if(lifecycle != null) {
            lifecycle.addObserver(this);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    void onMoveToBackground() {
        // Refresh runs only while the session is active, but clear runs in every case, after any
        // refresh.
        if (sessionController.getValue().isActive()) {
            sessionController.getValue().refresh();
        }
        sessionController.getValue().clear();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    void onMoveToForeground() {
        sessionController.getValue().stop();

        sessionController.getValue().navigate(router, null);
    }
}
