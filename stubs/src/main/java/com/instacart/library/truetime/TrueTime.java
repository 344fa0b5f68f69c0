// Stand-in for TrueTime (com.instacart.library.truetime, truetime-android), which no Maven registry
// serves. Only the members the project calls. No NTP server is reached: initialize() records that the
// clock was set up, and now() answers from the system clock.
package com.instacart.library.truetime;

import java.io.IOException;
import java.util.Date;

public class TrueTime {

    private static final TrueTime INSTANCE = new TrueTime();

    private static volatile boolean initialized;

    private int connectionTimeoutMillis = 30_000;
    private int serverResponseDelayMaxMillis = 750;
    private String ntpHost = "1.us.pool.ntp.org";

    public static TrueTime build() {
        return INSTANCE;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /** The current time; like the library, only after initialize() has succeeded once. */
    public static Date now() {
        if (!initialized) {
            throw new IllegalStateException("You need to call init() on TrueTime at least once.");
        }
        return new Date(System.currentTimeMillis());
    }

    public synchronized TrueTime withConnectionTimeout(int timeoutInMillis) {
        connectionTimeoutMillis = timeoutInMillis;
        return this;
    }

    public synchronized TrueTime withServerResponseDelayMax(int serverResponseDelayInMillis) {
        serverResponseDelayMaxMillis = serverResponseDelayInMillis;
        return this;
    }

    public synchronized TrueTime withNtpHost(String ntpHost) {
        this.ntpHost = ntpHost;
        return this;
    }

    /** Sets the clock up. The stand-in has no time server: the system clock is the reference. */
    public void initialize() throws IOException {
        if (ntpHost == null || ntpHost.isEmpty()) {
            throw new IOException("No NTP host set");
        }
        initialized = true;
    }
}
