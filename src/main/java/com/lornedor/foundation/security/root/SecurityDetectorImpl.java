/*
 * Reports device compromise from a flag fixed at construction, returning it unchanged from every
 * isDeviceCompromised call.
 */
package com.lornedor.foundation.security.root;

import com.lornedor.foundation.common.security.SecurityDetector;

public class SecurityDetectorImpl implements SecurityDetector {
    private final boolean rooted;

    /**
     * Unboxing a null Boolean here throws NullPointerException.
     */
    public SecurityDetectorImpl(Boolean rooted) {
      this.rooted = rooted;
    }
    @Override
    public boolean isDeviceCompromised() {
        return rooted;
    }
}
