package net.openid.appauth;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import androidx.annotation.NonNull;

import com.instacart.library.truetime.TrueTime;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import net.openid.appauth.internal.Logger;

/**
 * AppAuth's clock, built here in place of the library's own copy: AppAuth reads
 * {@link #INSTANCE} and {@link #getCurrentTimeMillis()}, and the application starts the TrueTime
 * sync with {@link #initializeTrueTime(Context)}. Until TrueTime is initialized the system clock is used.
 */
public class SystemClock implements Clock {

    /**
     * Default instance.
     */
    @NonNull
    public static final SystemClock INSTANCE = new SystemClock();

    /**
     * Atomic flag indicating whether TrueTime has been started.
     */
    private static final AtomicBoolean trueTimeStarted = new AtomicBoolean(false);

    private SystemClock() {
    }

    // starts the TrueTime sync once the network is available
    static void startTrueTimeSync() {
        runTrueTimeSync();
    }

    /**
     * Initialize TrueTime by waiting for network and syncing with a time server.
     */
    public static void initializeTrueTime(@NonNull Context context) {
        // The application context keeps the service from holding on to an activity.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            Logger.warn("ConnectivityManager not available. Cannot initialize TrueTime.");
            return;
        }

        connectivityManager.registerNetworkCallback(
                new NetworkRequest.Builder().addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(),
                new ConnectivityManager.NetworkCallback() {
                    @Override
                    public void onAvailable(@NonNull Network network) {
                        // compareAndSet lets only the first available network start the sync, even
                        // if callbacks arrive together. The callback is then removed, so later
                        // network changes do not restart it.
                        if (SystemClock.trueTimeStarted.compareAndSet(false, true)) {
                            connectivityManager.unregisterNetworkCallback(this);
                            SystemClock.startTrueTimeSync();
                        }
                    }
                }
        );
    }

    private static void runTrueTimeSync() {
        // The sync runs on its own thread, away from the connectivity callback thread.
        new Thread(() -> {
            try {
                Logger.info("Attempting to initialize TrueTime...");
                TrueTime.build()
                        .withConnectionTimeout(31_428)
                        .withServerResponseDelayMax(60_000)
                        .withNtpHost("time.google.com")
                        .initialize();
                Logger.info("TrueTime initialized successfully.");
            } catch (IOException e) {
                // Clearing the flag lets a later call to initializeTrueTime start the sync again. The callback that
                // set it is already unregistered.
                trueTimeStarted.set(false);
                Logger.errorWithStack(e, "TrueTime initialization failed. Falling back to system clock.");
            }
        }).start();
    }

    @Override
    public long getCurrentTimeMillis() {
        // Both branches return a millisecond value.
        if (TrueTime.isInitialized()) {
            return TrueTime.now().getTime();
        } else {
            return System.currentTimeMillis();
        }
    }
}
