package com.lornedor.foundation.common.security;

/**
 * Interface for security detection
 */

public interface SecurityDetector {
    boolean isDeviceCompromised();
}
