package com.lornedor.foundation.common.security;

/**
 * Interface for security detection
 */

public interface SecurityDetector {
    boolean isDeviceCompromised();

    /**
     * The device counts as secure while it is not compromised.
     */
    default boolean isSecure() {
        return !isDeviceCompromised();
    }

    /**
     * Screens may be captured (no FLAG_SECURE) only on a secure device.
     */
    default boolean isScreenCaptureAllowed() {
        return isSecure();
    }
}
