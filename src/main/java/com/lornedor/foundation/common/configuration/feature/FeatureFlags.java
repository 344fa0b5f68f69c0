package com.lornedor.foundation.common.configuration.feature;

/**
 * Flags are written as strings but read as booleans; how a string maps to enabled is left to the
 * implementation.
 */
public interface FeatureFlags {
    /**
     * Returns the status of one feature
     * @param featurePath name's feature
     * @return true if the feature is enabled, false otherwise
     */
    boolean isEnabled(String featurePath);

    /**
     * Set up the status of a feature
     * @param featurePath name of a feature
     * @param value status
     */
    void setFlag(String featurePath, String value);

}
