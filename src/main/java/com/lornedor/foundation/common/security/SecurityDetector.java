package com.lornedor.foundation.common.security;

/**
 * Interface for security detection
 */

public interface SecurityDetector {
    boolean isDeviceCompromised();

    /**
     * A device that is not compromised counts as secure.
     */
    default boolean isSecure() {
        return !isDeviceCompromised();
    }

    /**
     * Screenshots and screen recording are allowed only on a secure device.
     */
    default boolean isScreenCaptureAllowed() {
        return isSecure();
    }
}
